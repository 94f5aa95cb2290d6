/*
 * On each Int emission, hides the soft keyboard if the activity reports it visible. It then posts
 * ShowGifKeyboardRunnable to run 100 ms later on the same activity.
 */
package com.valvolio.app.ui.activities

import android.os.Handler

import io.reactivex.functions.Consumer

internal class GifImageClickConsumer(val activity: CommunityCommentActivity) : Consumer<Int> {
    @Throws(Exception::class)
    override fun accept(t: Int?) {
        if (activity.isKeyboardVisible) activity.hideSoftKeyboard()
        // Handler() binds to the calling thread's Looper, so accept must run on a thread that has
        // one.
        Handler().postDelayed(ShowGifKeyboardRunnable(this), 100)
    }
}
