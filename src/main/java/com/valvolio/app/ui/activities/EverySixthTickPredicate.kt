package com.valvolio.app.ui.activities

import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Timed

// Passes every sixth tick, starting with the sixth
internal object EverySixthTickPredicate : Predicate<Timed<Long>> {
    override fun test(it: Timed<Long>): Boolean {
        // Ticks 6, 12 and 18 pass. Tick 0 fails despite 0 % 6 == 0.
        return it.value() >= 6 && it.value() % 6 == 0L
    }
}
