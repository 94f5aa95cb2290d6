/*
 * Keeps the user's UserProfile as a single shared-preferences object under PREF_USERPROFILE, with
 * read, save and delete operations and a first-run flag, all handled by PreferencesUtils. Nothing
 * is cached, so each read, including the userProfile property, loads the profile again from
 * preferences.
 */
package com.valvolio.app.services

import android.content.Context

import com.valvolio.app.models.UserProfile
import com.valvolio.app.utils.PreferencesUtils

class UserService(val context: Context){

    fun getUserProfile() = PreferencesUtils.getSavedObjectFromPreference(context, PREF_USERPROFILE, UserProfile::class.java)
    /**
     * The JvmName gives this getter a separate JVM name, because the default getter name
     * getUserProfile would clash with the function above.
     */
    @get:JvmName("userProfileValue")
    val userProfile get() = getUserProfile()

    fun saveUserProfile(userProfile: UserProfile){
        PreferencesUtils.saveObjectToSharedPreference(context, PREF_USERPROFILE, userProfile)
    }

    fun isFirstTime(): Boolean {
        return PreferencesUtils.isFirstTime(context)
    }

    fun setFirstTime(bool: Boolean){
        PreferencesUtils.setFirstTime(context, bool)
    }

    fun deleteUserProfile(){
        PreferencesUtils.deleteFromPref(context, PREF_USERPROFILE)
    }


    // A profile without a phone number counts as having a generated username
    fun isMonikerGeneratedUsername() : Boolean {
        val userProfile = getUserProfile()
        // A missing profile also returns true, since the safe call yields null and isNullOrEmpty
        // is true for null.
        return userProfile?.sPhone.isNullOrEmpty()
    }


    companion object {
        const val PREF_USERPROFILE = "userprofile_object"
    }
}
