/*
 * Adapts a Kotlin function to an RxJava Consumer and discards its return value.
 */
package com.valvolio.app.ui.activities

import io.reactivex.functions.Consumer

class FunctionConsumer(val function: (Any?)->Any?) : Consumer<Any> {
    override fun accept(p0: Any?) {
        function(p0)
    }
}
