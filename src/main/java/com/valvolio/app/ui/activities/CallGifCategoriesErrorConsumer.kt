package com.valvolio.app.ui.activities

import io.reactivex.functions.Consumer

/**
 * Supplying this as onError keeps failures away from RxJava's global error handler.
 */
internal object CallGifCategoriesErrorConsumer : Consumer<Throwable> {
    // Failures while loading GIF categories are ignored.
    override fun accept(throwable: Throwable) {}
}
