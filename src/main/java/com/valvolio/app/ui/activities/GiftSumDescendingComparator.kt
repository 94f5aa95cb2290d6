/*
 * Orders gift transactions by nSum, largest first, by subtracting the first sum from the second.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.GiftTransactionModel

internal object GiftSumDescendingComparator : Comparator<GiftTransactionModel> {

    override fun compare(first: GiftTransactionModel, second: GiftTransactionModel): Int {
        return second.nSum - first.nSum
    }
}
