/*
 * Adapts a Kotlin function to an RxJava Consumer by forwarding each value.
 */
package com.valvolio.app.ui.activities

import io.reactivex.functions.Consumer

class FunctionConsumerWrapper(private val function: (Any?) -> Unit) : Consumer<Any?> {
    override fun accept(it: Any?) {
        function(it)
    }
}
