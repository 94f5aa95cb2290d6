/*
 * Calls UnlockedFirebaseMessagingService directly after Robolectric builds and creates it. A new
 * token must be stored under "fcmToken" and sent to the backend. An incoming message must post one
 * notification, on a channel the service created, that opens HomeActivity.
 */
package com.valvolio.app.helper.fcmhelperclass

import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.valvolio.app.account.backendTestFile
import com.valvolio.app.account.signIn
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.ui.activities.HomeActivity
import com.valvolio.app.utils.PreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UnlockedFirebaseMessagingServiceTest {

    /**
     * A field, so JUnit builds a fresh service for each test instance.
     */
    private val service = Robolectric.buildService(UnlockedFirebaseMessagingService::class.java).create().get()

    @Test
    fun newTokenIsKeptAndSentWithTheDeviceId() {
        signIn("seed-token-dan", 4)
        val log = backendTestFile("tracked.log")
        service.onNewToken("fcm-token-50")
        assertEquals("fcm-token-50", PreferencesUtils.getFromPreference(service, "fcmToken"))
        // The upload is asynchronous, so the test polls the log for an updateDeviceToken line that
        // holds the token.
        waitUntil { log.exists() && log.readLines().any { it.startsWith("user/updateDeviceToken") && "fcm-token-50" in it } }
    }

    @Test
    fun messageShowsItsNotificationWhichOpensHome() {
        val manager = service.getSystemService(NotificationManager::class.java)
        // Runs once with broadcaster_id and once without; single() fails unless exactly one
        // notification is present after each message.
        for (broadcasterId in listOf("1", null)) {
            service.onMessageReceived(RemoteMessage(Bundle().apply {
                putString("gcm.n.e", "1")
                putString("gcm.n.body", "Ava is live now $broadcasterId")
                broadcasterId?.let { putString("broadcaster_id", it) }
            }))
            val notification = shadowOf(manager).allNotifications.single()
            assertEquals("Ava is live now $broadcasterId", shadowOf(notification).contentText)
            assertNotNull("posted on a channel the service created", manager.getNotificationChannel(notification.channelId))
            // The content intent must open HomeActivity with clickFrom set to "NotificationBar".
            val opens = shadowOf(notification.contentIntent).savedIntent
            assertEquals(HomeActivity::class.java.name, opens.component!!.className)
            assertEquals("NotificationBar", opens.getStringExtra("clickFrom"))
        }
    }
}
