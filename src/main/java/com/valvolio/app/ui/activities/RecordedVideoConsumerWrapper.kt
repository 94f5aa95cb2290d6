/*
 * Public RxJava consumer that passes each item, null allowed, to the wrapped function and ignores
 * what it returns.
 */
package com.valvolio.app.ui.activities

import io.reactivex.functions.Consumer

class RecordedVideoConsumerWrapper(
  private val function: (Any?) -> Any
) : Consumer<Any> {
  override fun accept(item: Any?)  {
    function.invoke(item)
  }
}
