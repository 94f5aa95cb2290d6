/*
 * Loads and saves the user's TweaksModel as a single object in shared preferences under
 * PREF_USERTWEAKS, and PreferencesUtils handles the storage and conversion.
 */
package com.valvolio.app.services

import android.content.Context

import com.valvolio.app.models.TweaksModel
import com.valvolio.app.utils.PreferencesUtils

class TweakService(val context: Context){

    fun getUserTweaks() = PreferencesUtils.getSavedObjectFromPreference(context, PREF_USERTWEAKS, TweaksModel::class.java)

    fun saveUserTweaks(tweaksModel: TweaksModel){
        PreferencesUtils.saveObjectToSharedPreference(context, PREF_USERTWEAKS, tweaksModel)
    }

    companion object {
        /**
         * Tweaks saved before a change to this key would no longer be found under the new key.
         */
        const val PREF_USERTWEAKS = "usertweaks_object"
    }
}
