/*
 * Checks that the session reads the DeviceID saved in preferences and gives the same id on
 * repeated calls, and that a saved profile reads back with its username and is gone after
 * deletion.
 */
package com.valvolio.app.utils

import com.google.gson.Gson
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.UserProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserSessionUtilsTest {

    @Test
    fun storedDeviceIdAndProfileAreKeptAcrossCalls() {
        val context = UnlockedApplication.getInstance().currentContext
        PreferencesUtils.saveToSharedPreference(context, "DeviceID", "device-42")
        assertEquals("device-42", UserSessionUtils.getUserSession().sDeviceID)
        // Two later calls give equal ids, so the stored id is not replaced between calls.
        assertEquals(UserSessionUtils.getUserSession().sDeviceID, UserSessionUtils.getUserSession().sDeviceID)

        val profile = Gson().fromJson("""{"user_id":7,"username":"ana"}""", UserProfile::class.java)
        PreferencesUtils.saveUserProfile(profile)
        assertEquals("ana", PreferencesUtils.getUserProfile()?.sUserName)
        PreferencesUtils.deleteUserProfileFromPref()
        assertNull(PreferencesUtils.getUserProfile())
    }
}
