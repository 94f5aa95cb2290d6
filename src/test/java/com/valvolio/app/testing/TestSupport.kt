package com.valvolio.app.testing

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.valvolio.backend.BackendProcess
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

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

/**
 * The last dialog still showing whose message holds [text], once one shows. Home's announcement is a
 * dialog that may show after it, so the latest dialog is not always the one wanted.
 */
fun shownDialog(text: String = "", seconds: Int = 10): Dialog {
    var shown: Dialog? = null
    waitUntil(seconds) {
        shown = ShadowDialog.getShownDialogs().lastOrNull { d ->
            d.isShowing && d.findViewById<TextView>(android.R.id.message)?.takeIf { it.visibility == View.VISIBLE }?.text?.contains(text) == true
        }
        shown != null
    }
    return shown!!
}
