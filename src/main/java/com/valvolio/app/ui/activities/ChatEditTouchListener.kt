/*
 * On a finger lift over the chat input, marks the keyboard open, focuses the chat field, then
 * after 700 ms scrolls the message list to its last item (0 when empty) and clears the new-message
 * badge.
 */
package com.valvolio.app.ui.activities

import android.os.Handler
import android.view.MotionEvent
import android.view.View

internal class ChatEditTouchListener(
    private val activity: LiveSessionAudienceActivity
) : android.view.View.OnTouchListener {

    override fun onTouch(view: View?, event: MotionEvent): Boolean {

        if (MotionEvent.ACTION_UP == event.action) {
            activity.isKeyboardOpen = true
            activity.etChat.requestFocus()

            Handler().postDelayed({
                val descendingPosition =
                    if (activity.liveMessageRecyclerAdapter.itemCount == 0) {
                        0
                    } else {
                        activity.liveMessageRecyclerAdapter.itemCount - 1
                    }

                activity.rvLiveMessage.smoothScrollToPosition(descendingPosition)
                activity.newMsgCount = 0
                activity.llNewMessageCount.visibility = View.GONE
            }, 700)
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false
    }
}
