/*
 * Tests of where SplashScreenActivity sends a launch: a new device gets a guest token and Home, an
 * offline launch shows the connection error and stays put, a stored profile is refreshed or
 * dropped for an invalid token, and a device id shared by two accounts goes through
 * UserListActivity before Home. nextStarted waits for the splash to start its next screen and
 * takes that intent off the queue; profile builds the stored users from raw JSON.
 */
package com.valvolio.app.ui.activities

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.support.v7.widget.RecyclerView
import com.google.gson.Gson
import com.valvolio.app.R
import com.valvolio.app.models.UserProfile
import com.valvolio.app.services.UserService
import com.valvolio.app.testing.shownDialog
import com.valvolio.app.testing.startBackend
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.utils.PreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The launcher's start, from a new device, a stored user and a device shared by several accounts. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Getters, so each use reads the current application and builds a new UserService over it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val users get() = UserService(app)

    @Before fun backend() { startBackend() }

    private fun splash(): Activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()

    private fun nextStarted(from: Activity): Intent {
        var i: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept in i for the return.
        waitUntil(40) { i = shadowOf(from).nextStartedActivity; i != null }
        return i!!
    }

    @Test fun newDeviceGetsAGuestAndHome() {
        val next = nextStarted(splash())
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertNotNull(users.getUserProfile()!!.sToken)
    }

    @Test fun offlineLaunchWarnsAndStaysUp() {
        // A null active network makes the device look offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val s = splash()
        waitUntil(40) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(android.R.id.message)
        assertEquals(app.getString(R.string.internet_connection_error), message.text.toString())
        assertFalse(s.isFinishing)
        assertNull(shadowOf(s).nextStartedActivity)
    }

    @Test fun storedUserIsRefreshedAndAnInvalidTokenDropsIt() {
        users.saveUserProfile(profile(3, "seed-token-cleo"))
        assertEquals(HomeActivity::class.java.name, nextStarted(splash()).component!!.className)
        // The saved profile had no star count, so 1000 shows the backend's refreshed profile
        // replaced it.
        assertEquals(1000, users.getUserProfile()!!.nStars)

        users.saveUserProfile(profile(3, "expired"))
        val s = splash()
        // With token "expired" the stored profile is removed and the expired-session dialog shows,
        // with no next screen.
        waitUntil(40) { users.getUserProfile() == null }
        shownDialog("Your session has expired.")
        assertNull(shadowOf(s).nextStartedActivity)
    }

    @Test fun severalProfilesArePickedInTheUserList() {
        PreferencesUtils.saveToSharedPreference(app, "DeviceID", "shared-tablet")
        val s = splash()
        val pick = nextStarted(s)
        assertEquals(UserListActivity::class.java.name, pick.component!!.className)
        val list = Robolectric.buildActivity(UserListActivity::class.java, pick).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rv_userlist)
        rv.measure(0, 0); rv.layout(0, 0, 480, 800)
        // The device id set above lists two accounts, so the splash asks which to use.
        assertEquals(2, rv.adapter!!.itemCount)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Picking the second row makes user 4 current and finishes with 502.
        assertEquals(502, shadowOf(list).resultCode)
        assertEquals(4, users.getUserProfile()!!.nUserID)
        // Passing 502 back lets the splash go on to Home.
        shadowOf(s).receiveResult(pick, 502, null)
        assertEquals(HomeActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
    }

    companion object {
        /**
         * extra is pasted before the closing brace, so it must start with a comma: extra =
         * ",\"stars\":5" gives {"user_id":3,"token":"t","stars":5}.
         */
        fun profile(id: Int, token: String, extra: String = "") =
            Gson().fromJson("""{"user_id":$id,"token":"$token"$extra}""", UserProfile::class.java)
    }
}
