/*
 * Receives a page of earlier SendBird messages, wraps each one as a LiveMessageModel tagged with
 * its sender's gift sum, and adds them to the activity's chat adapter. Adapter changes and the
 * delayed scroll to the last item run on the UI thread. The gift-list update runs on the calling
 * thread. Errors are only printed and leave the chat untouched.
 */
package com.valvolio.app.ui.activities

import android.os.Handler
import com.sendbird.android.BaseMessage
import com.sendbird.android.PreviousMessageListQuery
import com.sendbird.android.SendBirdException
import com.sendbird.android.UserMessage
import com.sendbird.android.shadow.com.google.gson.reflect.TypeToken
import com.valvolio.app.models.LiveMessageModel

internal class PreviousMessagesResultHandler(
    private val activity: LiveSessionAudienceActivity
) : PreviousMessageListQuery.MessageListQueryResult {

    override fun onResult(list: List<BaseMessage>?, e: SendBirdException?) {
        if (e != null) {    // Error.
            e.printStackTrace()
            return
        }

        val listType = object : TypeToken<List<BaseMessage>>() {}.type
        val liveMessageModelList = ArrayList<LiveMessageModel>()
        // Expects a non-null list whenever no error is reported.
        val messages = list!!

        for (i in messages.indices) {
            val model = LiveMessageModel(0, messages[i])

            // Each gift entry whose userID equals the sender's numeric id overwrites nSum, so the
            // last match wins; non-user messages keep the initial value.
            for (j in activity.totalGiftTransactionModelList.indices) {
                val currentMsg = messages[i] as? UserMessage?
                if (currentMsg?.sender?.userId?.toInt() == activity.totalGiftTransactionModelList[j].userID) {
                    model.nSum = activity.totalGiftTransactionModelList[j].nSum
                }
            }

            liveMessageModelList.add(model)
        }

        activity.runOnUiThread {
            // Reversed before adding, so the adapter gets the messages in the opposite order from
            // the query result.
            activity.liveMessageRecyclerAdapter.addMessageList(liveMessageModelList.asReversed())
        }

        activity.addLatestMessageToGiftList()
        activity.runOnUiThread {
            Handler().postDelayed({
                val descendingPosition =
                    if (activity.liveMessageRecyclerAdapter.itemCount == 0) {
                        0
                    } else {
                        activity.liveMessageRecyclerAdapter.itemCount - 1
                    }

                activity.rvLiveMessage.smoothScrollToPosition(descendingPosition)
            }, 500)
        }
    }
}
