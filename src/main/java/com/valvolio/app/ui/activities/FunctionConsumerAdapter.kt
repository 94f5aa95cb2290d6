package com.valvolio.app.ui.activities

import io.reactivex.functions.Consumer

/**
 * Same adaptation as FunctionConsumer but internal to the module. The result of f is dropped.
 */
internal class FunctionConsumerAdapter(val f: (Any?)->Any?) : Consumer<Any> {
    override fun accept(p0: Any?) {
        f(p0)
    }
}
