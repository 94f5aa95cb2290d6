package com.valvolio.app.live

import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.models.UpdateGetUserRequest
import com.valvolio.app.models.UserProfile
import com.valvolio.app.testing.startBackend
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils

/** Signs in a seeded user of the backend stand-in by its token, as the app refreshes a profile. */
fun signIn(token: String, id: Int): UserProfile {
    startBackend()
    val s = UserSessionUtils.getUserSession()
    val p = RetrofitClient.create().updateUser(token, id, s.nPlatform, s.sDeviceID, s.sVersion,
            UpdateGetUserRequest(s.sDeviceID, id, s.nPlatform, "m", "o", null, s.sVersion)).blockingFirst().body()!!.userProfile!!
    PreferencesUtils.saveUserProfile(p)
    return p
}
