package com.valvolio.app.ui.activities

import com.valvolio.app.models.GiftTransactionModel
import java.util.Comparator

internal class GiftSumDescendingComparator<T> : Comparator<GiftTransactionModel> {
    /**
     * Comparing m2 to m1 gives descending order; a null nSum throws.
     */
    override fun compare(m1: GiftTransactionModel, m2: GiftTransactionModel): Int {
        return m2.nSum!!.compareTo(m1.nSum!!)
    }
}
