/*
 * Returns true only for false input, so filters keep false values.
 */
package com.valvolio.app.ui.activities

import io.reactivex.functions.Predicate

internal object IsFalseFilterPredicate: Predicate<Boolean> {
    override fun test(it: Boolean): Boolean {
        return it == false
    }
}
