/*
 * Opens the GIF keyboard on the activity held by the consumer that posted it.
 */
package com.valvolio.app.ui.activities

internal class GifImageClickRunnable(private val consumer: PostGifImageClickConsumer) : Runnable {

    override fun run() {
        consumer.activity.showGifKeyboard()
    }
}
