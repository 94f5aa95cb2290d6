/*
 * Predicate inverting its input, letting a filter pass only false values.
 */
package com.valvolio.app.ui.activities

import io.reactivex.functions.Predicate

internal object IsFalsePredicate: Predicate<Boolean> {
    override fun test(it: Boolean): Boolean {
        return it == false
    }
}
