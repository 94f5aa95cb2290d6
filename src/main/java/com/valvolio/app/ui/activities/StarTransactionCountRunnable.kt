/*
 * Runnable that shows totalStarCount as text in the activity's star count view. It touches a view,
 * so it has to run on the UI thread.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.RecordedVideoGiftTransactionModel

@Suppress("unused")
internal class StarTransactionCountRunnable(
  val totalStarCount: Int,
  val activity: PlayRecordedVideoActivity,
  val giftTransactionList: List<RecordedVideoGiftTransactionModel>

) : Runnable {
  override fun run() {
    activity.tvStarCount.text = totalStarCount.toString()
  }
}
