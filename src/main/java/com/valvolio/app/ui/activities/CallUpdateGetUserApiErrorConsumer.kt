/*
 * One shared RxJava error consumer that accepts any Throwable and discards it.
 */
package com.valvolio.app.ui.activities

import io.reactivex.functions.Consumer

@Suppress("unused")
internal object CallUpdateGetUserApiErrorConsumer : Consumer<Throwable> {

  override fun accept(throwable: Throwable) {
    // errors are ignored
  }
}
