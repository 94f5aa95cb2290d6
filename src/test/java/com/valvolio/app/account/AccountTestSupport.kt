package com.valvolio.app.account

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.CreateGuestUserRequest
import com.valvolio.app.models.UpdateGetUserRequest
import com.valvolio.app.models.UserProfile
import com.valvolio.app.testing.startBackend
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** A new guest of the backend stand-in on a new device id, kept as the app keeps its profile. */
fun signInGuest(): UserProfile {
    startBackend()
    PreferencesUtils.saveToSharedPreference(UnlockedApplication.getInstance().currentContext, "DeviceID", "test-" + System.nanoTime())
    val s = UserSessionUtils.getUserSession()
    val p = RetrofitClient.create().createGuestUser(s.nPlatform, s.sDeviceID, s.sVersion,
            CreateGuestUserRequest(s.sDeviceID, s.nPlatform, "m", "o", 1, null)).blockingFirst().body()!!.userProfileList[0]
    PreferencesUtils.saveUserProfile(p)
    return p
}

/** Signs in a seeded user of the backend stand-in by its token, as the app refreshes a profile. */
fun signIn(token: String, id: Int): UserProfile = fetch(token, id).also { PreferencesUtils.saveUserProfile(it) }

/** The backend's profile of the user now, not kept. */
fun fetch(token: String, id: Int): UserProfile {
    startBackend()
    val s = UserSessionUtils.getUserSession()
    return RetrofitClient.create().updateUser(token, id, s.nPlatform, s.sDeviceID, s.sVersion,
            UpdateGetUserRequest(s.sDeviceID, id, s.nPlatform, "m", "o", null, s.sVersion)).blockingFirst().body()!!.userProfile
}

/** The profile the app holds now. */
fun profile() = PreferencesUtils.getUserProfile()!!

/** Every text shown by the latest dialog. */
fun dialogText(d: Dialog? = ShadowDialog.getLatestDialog()): String = d?.window?.decorView?.let(::texts) ?: ""

fun texts(v: View): String = if (v is ViewGroup) (0 until v.childCount).joinToString(" ") { texts(v.getChildAt(it)) }
else (v as? TextView)?.text?.toString() ?: ""

/** Files the backend stand-in shares with the tests only. */
fun backendTestFile(name: String) = File("target/backend-test", name).also { it.parentFile.mkdirs() }
