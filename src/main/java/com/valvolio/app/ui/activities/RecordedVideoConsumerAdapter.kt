/*
 * RxJava consumer that forwards each emitted item to the wrapped function and drops the function's
 * result.
 */
package com.valvolio.app.ui.activities

import io.reactivex.functions.Consumer

internal class RecordedVideoConsumerAdapter(
  private val function: (Any?) -> Any
) : Consumer<Any> {
  override fun accept(o: Any) {
    function.invoke(o)
  }
}
