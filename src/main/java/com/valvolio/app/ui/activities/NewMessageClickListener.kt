/*
 * On a click, waits 500 ms, then scrolls the chat list to its last message, resets the unread
 * count and hides the new-message count view.
 */
package com.valvolio.app.ui.activities

import android.os.Handler
import android.view.View

internal class NewMessageClickListener(
    private val activity: LiveSessionAudienceActivity
) : android.view.View.OnClickListener {

    override fun onClick(view: View?) {

        Handler().postDelayed({
            // Set to 0 when the adapter is empty, so the scroll never targets -1.
            val descendingPosition =
                if (activity.liveMessageRecyclerAdapter.itemCount == 0) {
                    0
                } else {
                    activity.liveMessageRecyclerAdapter.itemCount - 1
                }

            activity.rvLiveMessage.smoothScrollToPosition(descendingPosition)
            activity.newMsgCount = 0
            activity.llNewMessageCount.visibility = View.GONE
        }, 500)
    }
}
