/*
 * Wraps a Unit-returning Kotlin function as an RxJava Consumer of nullable values.
 */
package com.valvolio.app.ui.activities

import io.reactivex.functions.Consumer

internal class FunctionConsumerAdapter(private val function: (Any?) -> Unit) : Consumer<Any?> {
    override fun accept(t: Any?) {
        function(t)
    }
}
