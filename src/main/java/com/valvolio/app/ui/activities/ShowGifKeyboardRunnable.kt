/*
 * Runnable that reaches the activity through the GifImageClickConsumer it holds and calls
 * showGifKeyboard there.
 */
package com.valvolio.app.ui.activities

internal class ShowGifKeyboardRunnable(private val mActivity: GifImageClickConsumer) : Runnable {
    override fun run() {
        mActivity.activity.showGifKeyboard()
    }
}
