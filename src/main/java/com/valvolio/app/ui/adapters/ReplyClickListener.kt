package com.valvolio.app.ui.adapters

import android.view.View

/**
 * Passes the row's model and its current adapter position to the holder's reply callback when the
 * reply control is tapped.
 */
internal class ReplyClickListener(
    private val holder: CommunityThreadsDetailsRecyclerAdapter.ViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        holder.onReplyClickListener.invoke(holder.communityThreadsDetailModel!!, holder.adapterPosition)
    }
}
