package com.valvolio.app.testing

import android.os.Looper
import com.valvolio.backend.BackendProcess
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in (once per JVM). */
fun startBackend() = BackendProcess.ensureStarted()

/** Runs the main looper until [done] holds, for at most [seconds]. */
fun waitUntil(seconds: Int = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        assertTrue("condition not met in $seconds s", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}
