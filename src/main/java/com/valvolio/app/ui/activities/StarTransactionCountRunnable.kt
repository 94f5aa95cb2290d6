package com.valvolio.app.ui.activities

import com.valvolio.app.models.RecordedVideoGiftTransactionModel

import kotlin.jvm.internal.Ref

@Suppress("unused")
internal class StarTransactionCountRunnable(
  val totalStarCount: Ref.IntRef,
  val activity: PlayRecordedVideoActivity,
  val giftTransactionList: List<RecordedVideoGiftTransactionModel>

) : Runnable {
  override fun run() {
    // Reads the IntRef when run, so increments made before running show.
    activity.tvStarCount.text = totalStarCount.element.toString()
  }
}
