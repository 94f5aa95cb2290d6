/*
 * Runnable that appends a batch of recorded messages to the activity's chat adapter, then emits 0
 * on the activity's chat scroll subject so its subscribers see the new items.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.RecordedMessageModel

@Suppress("unused")
internal class BulkMessageRunnable(
  val recordedMessageModelList: List<RecordedMessageModel>,
  val activity: PlayRecordedVideoActivity
) : Runnable {

  override fun run() {
    activity.recordedMessageRecyclerAdapter.addMessageItemList(recordedMessageModelList)
    activity.chatScrollSubject.onNext(0)
  }
}
