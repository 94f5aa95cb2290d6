package com.valvolio.app.ui.activities

import io.reactivex.functions.Consumer

// no-operation consumer of type integer
internal object NoOpIntegerConsumer : Consumer<Int> {
    /**
     * Discards every value, including null.
     */
    override fun accept(p0: Int?) { }
}
