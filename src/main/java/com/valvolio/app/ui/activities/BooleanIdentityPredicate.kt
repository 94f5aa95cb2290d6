/*
 * Passes a Boolean through unchanged, so filters keep only true values.
 */
package com.valvolio.app.ui.activities

import io.reactivex.functions.Predicate

internal object BooleanIdentityPredicate: Predicate<Boolean> {
    override fun test(it: Boolean): Boolean {
        return it
    }
}
