package com.valvolio.app.ui.adapters

import android.view.View

/**
 * Passes the row's model and adapter position to the holder's reply callback when a comment's
 * reply control is tapped.
 */
internal class ReplyCommentClickListener(
    private val holder: CommunityThreadsDetailsRecyclerAdapter.ViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        holder.onReplyClickListener(holder.communityThreadsDetailModel!!,holder.adapterPosition)
    }
}
