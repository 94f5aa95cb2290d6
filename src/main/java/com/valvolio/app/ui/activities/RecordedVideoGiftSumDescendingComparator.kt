/*
 * Comparator that orders gift transactions by nSum from largest to smallest, because b is compared
 * to a. For sums 5 and 9, the 9 comes first.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.RecordedVideoGiftTransactionModel

import kotlin.comparisons.compareValues

@Suppress("unused")
class RecordedVideoGiftSumDescendingComparator : kotlin.Comparator<RecordedVideoGiftTransactionModel> {
  override fun compare(
    a: RecordedVideoGiftTransactionModel,
    b: RecordedVideoGiftTransactionModel
  ): Int = compareValues(b.nSum, a.nSum)
}
