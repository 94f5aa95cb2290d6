package com.valvolio.app.testing

import android.os.Looper
import com.valvolio.backend.BackendProcess
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Starts the backend stand-in (once per JVM). Also undoes what a test before left in the JVM: ButterKnife
 * takes clicks again (a test that stopped early leaves its re-enabling runnable unrun) and FileProvider
 * forgets the roots it cached under that test's data folder.
 */
fun startBackend() {
    butterknife.internal.DebouncingOnClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
    (android.support.v4.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    BackendProcess.ensureStarted()
}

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
