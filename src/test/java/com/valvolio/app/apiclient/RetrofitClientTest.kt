/*
 * Checks against the local test backend that a guest created through the RetrofitClient API can be
 * saved as the app's profile, and that its token is then accepted. First the test starts the
 * backend and reads the device session, which supplies the platform, device and version arguments
 * of every call. It then creates the guest and saves the first profile in the answer through
 * UserService. Last, it calls followDetails twice for the same user: once with the saved token and
 * once with a made-up one.
 */
package com.valvolio.app.apiclient

import com.valvolio.app.models.CreateGuestUserRequest
import com.valvolio.app.models.FollowDetailsRequest
import com.valvolio.app.services.UserService
import com.valvolio.app.testing.startBackend
import com.valvolio.app.utils.ResponseUtils
import com.valvolio.app.utils.UserSessionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RetrofitClientTest {

    @Test
    fun guestCreatedByTheBackendIsStoredAndItsTokenKnown() {
        // Started first so that the API calls below have a backend to answer them.
        startBackend()
        val session = UserSessionUtils.getUserSession()
        val api = RetrofitClient.create()
        val created = api.createGuestUser(session.nPlatform, session.sDeviceID, session.sVersion,
                CreateGuestUserRequest(session.sDeviceID, session.nPlatform, session.sDeviceModel,
                        session.sDeviceOSVersion, session.nPushEnable, null)).blockingFirst()
        assertEquals(200, created.code())
        val userService = UserService(RuntimeEnvironment.getApplication())
        // The !! and first() fail the test if the answer carries no body or no profile.
        userService.saveUserProfile(created.body()!!.userProfileList.first())
        val profile = userService.userProfile!!
        assertNotNull(profile.sToken)

        val known = api.followDetails(profile.sToken, profile.nUserID, session.nPlatform,
                session.sDeviceID, session.sVersion, FollowDetailsRequest(profile.nUserID)).blockingFirst()
        assertEquals(200, known.code())
        // The user id and request are the same as above and only the token differs, so the error
        // code can come only from the token.
        val unknown = api.followDetails("no-such-token", profile.nUserID, session.nPlatform,
                session.sDeviceID, session.sVersion, FollowDetailsRequest(profile.nUserID)).blockingFirst()
        assertEquals("invalid_token", ResponseUtils.getErrorCode(unknown.errorBody()))
    }
}
