/*
 * Walks the app from its launcher activity to HomeActivity under Robolectric with native graphics,
 * saving a PNG of each screen on the way. Each pass builds and sets up the activity named by the
 * current intent, draws it, then polls for the intent that activity starts next. The loop ends by
 * returning on Home, or falls through to the error when an activity finishes without starting
 * another.
 */
package com.valvolio.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import com.valvolio.app.testing.startBackend
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.ui.activities.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): the backend stand-in, then the launcher activity under Robolectric, followed until
 * Home shows; each screen is saved as target/screens/N-Activity.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test fun start() {
        startBackend()
        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(BuildConfig.APPLICATION_ID, "com.valvolio.app.ui.activities.SplashScreenActivity")
        var screen = 0
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val a = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            println("AppStart: ${a.javaClass.simpleName}")
            // Home's lists fill asynchronously, so its snapshot waits, with waitUntil's limit of
            // 30, until some RecyclerView in the window has at least one item.
            if (a is HomeActivity) waitUntil(30) { lists(a.window.decorView).any { it > 0 } }
            save(a, "${++screen}-${a.javaClass.simpleName}")
            if (a is HomeActivity) return println("AppStart reached ${a.javaClass.name}")
            var next: Intent? = null
            // next is assigned inside the condition because the wait also ends on isFinishing; a
            // finishing activity that started nothing leaves intent null, which ends the loop at
            // the error.
            waitUntil(60) { next = shadowOf(a).nextStartedActivity; next != null || a.isFinishing }
            intent = next
        }
        error("AppStart stopped before HomeActivity")
    }

    /**
     * Gathers the item count of every RecyclerView in the view tree, depth first, with 0 for a
     * list without an adapter; views that are not groups add nothing.
     */
    private fun lists(v: android.view.View): List<Int> = when (v) {
        is RecyclerView -> listOf(v.adapter?.itemCount ?: 0)
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { lists(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun save(a: Activity, name: String) {
        val v = a.window.decorView
        // maxOf(..., 1) avoids createBitmap's exception on a zero width or height when the decor
        // view has not been laid out.
        val bitmap = Bitmap.createBitmap(maxOf(v.width, 1), maxOf(v.height, 1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        // PNG is lossless, so the quality value of 100 does not change the output.
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
