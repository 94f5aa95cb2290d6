package com.valvolio.app.ui.activities

import io.reactivex.functions.Predicate

/**
 * Passes only true values, returning the input unchanged.
 */
internal object PassThroughBooleanPredicate: Predicate<Boolean> {
    override fun test(it: Boolean): Boolean {
        return it
    }
}
