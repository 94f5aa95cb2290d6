/*
 * Persists app state in one private SharedPreferences file, storing objects as Gson JSON strings
 * and plain strings or a boolean directly. Four generic helpers do the work:
 * saveObjectToSharedPreference and getSavedObjectFromPreference convert through JSON,
 * saveToSharedPreference and getFromPreference store raw strings, and deleteFromPref removes a
 * key. The typed save and get pairs below only fix a key and a class, and they fetch the context
 * from UnlockedApplication.instance.currentContext, so that context must be set before they are
 * called. A getter returns null when its key was never written or has been deleted, which lets
 * callers treat null as nothing cached.
 */
package com.valvolio.app.utils

import android.content.Context

import com.google.gson.Gson
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.AnonymousIdResponse
import com.valvolio.app.models.BranchDeepLinkModel
import com.valvolio.app.models.FollowDetailsResponse
import com.valvolio.app.models.GetBlockedUserResponse
import com.valvolio.app.models.PhenixSdkConfig
import com.valvolio.app.models.ServerAsset
import com.valvolio.app.models.SubscriptionPaywallConfig
import com.valvolio.app.models.UserProfile

object PreferencesUtils {
    /**
     * Name of the single preference file that every method here opens; changing it makes every
     * read look in a different file from the one already written.
     */
    const val UNLOCKED_PREFERENCES = "unlocked_android_pref"
    /**
     * Gson.toJson(Any) serializes by the runtime class of the object, so a reader must pass that
     * same class to get the fields back.
     */
    val gson: Gson = Gson()


    fun saveObjectToSharedPreference(context: Context, serializedObjectKey: String, `object`: Any) {
        val sharedPreferences = context.getSharedPreferences(UNLOCKED_PREFERENCES, Context.MODE_PRIVATE)
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // read right after this call already sees the new JSON.
        sharedPreferences.edit().putString(serializedObjectKey, gson.toJson(`object`)).apply()
    }

    fun <GenericClass> getSavedObjectFromPreference(context: Context, preferenceKey: String,
                                                    classType: Class<GenericClass>): GenericClass? {
        val sharedPreferences = context.getSharedPreferences(UNLOCKED_PREFERENCES, Context.MODE_PRIVATE)
        // The contains check makes a never-written key return null without parsing anything.
        if (sharedPreferences.contains(preferenceKey)) {
            return Gson().fromJson(sharedPreferences.getString(preferenceKey, ""), classType)
        }
        return null
    }


    fun deleteFromPref(context: Context, preferenceKey: String){
        val sharedPreferences = context.getSharedPreferences(UNLOCKED_PREFERENCES, Context.MODE_PRIVATE)
        // Skipping the edit when the key is absent makes deleting a missing key a no-op instead of
        // an empty write.
        if(sharedPreferences.contains(preferenceKey)){
            sharedPreferences.edit().remove(preferenceKey).apply()
        }
    }

    fun saveToSharedPreference(context: Context, serializedObjectKey: String, value: String) {
        val sp = context.getSharedPreferences(UNLOCKED_PREFERENCES, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(serializedObjectKey, value)
        editor.apply()
    }

    fun getFromPreference(context: Context, preferenceKey: String): String? {
        val sharedPreferences = context.getSharedPreferences(UNLOCKED_PREFERENCES, Context.MODE_PRIVATE)
        // A missing key gives null, so callers can tell it apart from a stored empty string.
        if (sharedPreferences.contains(preferenceKey)) {
            return sharedPreferences.getString(preferenceKey, "")
        }
        return null
    }


    fun setFirstTime(context: Context, value: Boolean) {
        val sp = context.getSharedPreferences(UNLOCKED_PREFERENCES, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putBoolean("is_first_time", value)
        editor.apply()
    }

    fun isFirstTime(context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences(UNLOCKED_PREFERENCES, Context.MODE_PRIVATE)
        // With no stored value the answer is true, so a fresh install counts as first time until
        // setFirstTime(context, false) is called.
        if (sharedPreferences.contains("is_first_time")) {
            return sharedPreferences.getBoolean("is_first_time", true)
        }
        return true
    }


    fun saveUserProfile(userProfile: UserProfile) {
        PreferencesUtils.saveObjectToSharedPreference(UnlockedApplication.instance.currentContext, "userprofile_object", userProfile)
    }

    /**
     * This is the only typed getter that accepts a context; it defaults to the application's
     * current one, as the others use.
     */
    fun getUserProfile(context: Context = UnlockedApplication.instance.currentContext): UserProfile? {
        return getSavedObjectFromPreference(context, "userprofile_object", UserProfile::class.java)
    }
    fun saveFollowList(followDetailsResponse:FollowDetailsResponse){
        // Each call replaces the whole stored FollowDetailsResponse under follower_details;
        // nothing is merged with the earlier list.
        PreferencesUtils.saveObjectToSharedPreference(UnlockedApplication.instance.currentContext, "follower_details", followDetailsResponse)

    }
    fun getFollowList():FollowDetailsResponse?{
        return getSavedObjectFromPreference(UnlockedApplication.instance.currentContext, "follower_details", FollowDetailsResponse::class.java)

    }

    /**
     * Removes only the profile entry; the follow list, blocked users and other cached objects stay
     * in place.
     */
    fun deleteUserProfileFromPref() {
        deleteFromPref(UnlockedApplication.instance.currentContext, "userprofile_object")
    }


    fun saveBlockedUserResponse(getBlockedUserResponse: GetBlockedUserResponse) {
        saveObjectToSharedPreference(UnlockedApplication.instance.currentContext, "blocked_users_details", getBlockedUserResponse)
    }

    fun getBlockedUserResponse(): GetBlockedUserResponse? {
        return getSavedObjectFromPreference(UnlockedApplication.instance.currentContext, "blocked_users_details", GetBlockedUserResponse::class.java)
    }

    fun saveBranchDeepLinkModel(branchDeepLinkModel: BranchDeepLinkModel){
        saveObjectToSharedPreference(UnlockedApplication.instance.currentContext, "branch_deep_link_model", branchDeepLinkModel)
    }

    fun getBranchDeepLinkModel(): BranchDeepLinkModel? {
        return getSavedObjectFromPreference(UnlockedApplication.instance.currentContext, "branch_deep_link_model", BranchDeepLinkModel::class.java)
    }

    fun removeBranchDeepLinkModel(){
        deleteFromPref(UnlockedApplication.instance.currentContext, "branch_deep_link_model")
    }


    //region preference for anonymous id response
    fun saveAnonymousIdResponse(anonymousIdResponse: AnonymousIdResponse){
        saveObjectToSharedPreference(UnlockedApplication.instance.currentContext, "AnonymousIdResponse", anonymousIdResponse)
    }

    fun getAnonymousIdResponse(): AnonymousIdResponse?{
        return getSavedObjectFromPreference(UnlockedApplication.instance.currentContext, "AnonymousIdResponse", AnonymousIdResponse::class.java)
    }
    //endregion

    fun savePhenixSdkConfig(phenixSdkConfig: PhenixSdkConfig) {
        saveObjectToSharedPreference(UnlockedApplication.instance.currentContext, "phenix_sdk_config", phenixSdkConfig)
    }

    fun getPhenixSdkConfig(): PhenixSdkConfig? {
        return getSavedObjectFromPreference(UnlockedApplication.instance.currentContext, "phenix_sdk_config", PhenixSdkConfig::class.java)
    }

    fun savePaywallConfig(paywallConfig: SubscriptionPaywallConfig) {
        saveObjectToSharedPreference(UnlockedApplication.instance.currentContext, "subscription_paywall_logic", paywallConfig)
    }

    fun getPaywallConfig(): SubscriptionPaywallConfig? {
        return getSavedObjectFromPreference(UnlockedApplication.instance.currentContext, "subscription_paywall_logic", SubscriptionPaywallConfig::class.java)
    }


    fun saveServerAsset(serverAsset: ServerAsset) {
        // The key is the asset's own asset string, so each asset gets its own entry, and an asset
        // name equal to a fixed key used above, such as userprofile_object, would replace that
        // entry.
        saveObjectToSharedPreference(UnlockedApplication.instance.currentContext, serverAsset.asset, serverAsset)
    }

    fun getServerAsset(asset: String): ServerAsset? {
        // Looks up by the same asset string that was used when saving; an unknown name gives null.
        return getSavedObjectFromPreference(UnlockedApplication.instance.currentContext, asset, ServerAsset::class.java)
    }

    fun deleteServerAsset(asset: String) {
        deleteFromPref(UnlockedApplication.instance.currentContext, asset)
    }


}
