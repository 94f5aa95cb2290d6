/*
 * Checks that a page visit, an app session and a referral each reach the backend, as lines in
 * tracked.log, and Firebase Analytics, as entries read through ShadowLog.
 */
package com.valvolio.app.helper

import com.valvolio.app.account.backendTestFile
import com.valvolio.app.account.signIn
import com.valvolio.app.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UnlockedAnalyticsTest {

    @Test
    fun pageVisitAppSessionAndReferralReachTheBackendAndFirebase() {
        val user = signIn("seed-token-cleo", 3)
        val log = backendTestFile("tracked.log")
        // Lines already in the shared log are counted, so only the three new ones are checked.
        val seen = log.takeIf { it.exists() }?.readLines()?.size ?: 0
        UnlockedAnalytics.pageVisit("Home")
        UnlockedAnalytics.appSession()
        UnlockedAnalytics.trackReferralId(1, true)
        waitUntil { log.exists() && log.readLines().size >= seen + 3 }
        // Sorted because the requests may arrive in any order; after sorting, index 1 is the page
        // visit and index 2 is the referral.
        val lines = log.readLines().drop(seen).sorted()
        assertEquals(listOf("user/appSession", "user/pageVisit/", "user/referral"), lines.map { it.substringBefore(' ') })
        // The second space-separated field of each line must be the signed-in user's id.
        assertTrue(lines.all { it.split(' ')[1] == user.nUserID.toString() })
        assertTrue("\"page\":\"Home\"" in lines[1] && "\"referral_id\":1" in lines[2] && "\"is_first_session\":true" in lines[2])
        assertEquals(listOf("screen_visit", "android_app_session", "referral"),
            ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg.substringBefore(' ') })
    }
}
