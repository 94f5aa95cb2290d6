/*
 * RxJava Consumer of Throwable whose accept takes no action, so an error passed to it goes no
 * further.
 */
package com.valvolio.app.ui.activities

import io.reactivex.functions.Consumer

internal object GifCategoriesErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) { }
}
