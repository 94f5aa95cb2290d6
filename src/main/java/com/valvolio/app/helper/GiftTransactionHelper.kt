package com.valvolio.app.helper

object GiftTransactionHelper {
    /**
     * Dynamic Time Calculation
     * Base time: 6 Sec for up to 3 queued items, 3 Sec for longer queues,
     * scaled by giftAmount / maxGiftValue.
     * Min Time: 1 Sec
     */
    fun calculateDisplayTime(giftAmount: Int?, maxGiftValue: Int?, numberOfItemsInQueue: Int): Double {
        val maxTransactionTime = if (numberOfItemsInQueue <= 3) 6 else 3
        val giftAmount = giftAmount ?: 5
        val maxGiftAmount = maxGiftValue ?: 5
        // Example: 2 queued, gift 10, max 20 gives 6 / 20 * 10 = 3.0. Null inputs default to 5,
        // and results below 1.0 become 1.0.
        return Math.max((maxTransactionTime.toDouble() / maxGiftAmount.toDouble() * giftAmount.toDouble()), 1.0)
    }
}
