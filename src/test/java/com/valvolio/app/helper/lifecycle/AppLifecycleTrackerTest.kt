/*
 * Checks that the app socket disconnects when the only activity goes to the background, stays down
 * while time passes, and reconnects when the activity starts again.
 */
package com.valvolio.app.helper.lifecycle

import android.app.Activity
import android.os.Looper
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.testing.startBackend
import com.valvolio.app.testing.waitUntil
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppLifecycleTrackerTest {

    @Test
    fun backgroundDropsTheSocketAndItsCheckerForegroundBringsThemBack() {
        startBackend()
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        val socket = UnlockedApplication.getSocket()
        waitUntil { socket.connected() }

        screen.pause().stop()
        waitUntil { !socket.connected() }
        // Advances the main looper 30 seconds and sleeps briefly so that any delayed reconnect
        // would run; the socket must still be disconnected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        Thread.sleep(500)
        assertFalse(socket.connected())

        screen.start()
        waitUntil { socket.connected() }
        // Takes the activity through stop and destroy at the end so it does not outlive the test.
        screen.pause().stop().destroy()
    }
}
