/*
 * On a GIF image click, hides any visible soft keyboard, then schedules GifImageClickRunnable to
 * show the GIF keyboard.
 */
package com.valvolio.app.ui.activities

import android.os.Handler
import io.reactivex.functions.Consumer

internal class PostGifImageClickConsumer(val activity: CommunityThreadPostActivity) : Consumer<Int> {
    override fun accept(o: Int) {
        if (activity.isKeyboardVisible) {
            activity.hideSoftKeyboard()
        }
        // Runs 100 ms later; Handler() binds to the calling thread's looper.
        Handler().postDelayed(GifImageClickRunnable(this), 100)
    }
}
