package com.valvolio.app.ui.activities

import com.valvolio.app.models.GiftTransactionModel

import java.util.Comparator

class GiftSumDescendingComparator<T> : Comparator<T> {
    /**
     * Arguments are swapped so that a larger nSum sorts first. Any element that is not a
     * GiftTransactionModel throws ClassCastException.
     */
    override fun compare(o1: T, o2: T) = compareValues(
            (o2 as GiftTransactionModel).nSum,
            (o1 as GiftTransactionModel).nSum
    )
}
