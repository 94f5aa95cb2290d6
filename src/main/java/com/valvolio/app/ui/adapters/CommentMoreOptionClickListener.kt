/*
 * Forwards a tap on a comment's more-options icon to the holder's more-option callback, with the
 * bound model and that icon view.
 */
package com.valvolio.app.ui.adapters

import android.view.View

internal class CommentMoreOptionClickListener(
    private val holder: CommunityThreadsDetailsRecyclerAdapter.ViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        holder.onMoreOptionClickListener.invoke(holder.communityThreadsDetailModel!!,holder.ivCommentMoreOption)
    }
}
