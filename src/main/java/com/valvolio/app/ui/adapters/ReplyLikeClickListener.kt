/*
 * Handles a like on a reply. It notifies the holder's like callback with the model and adapter
 * position, then right away tints the reply like count with colorAccent and shows the active like
 * icon.
 */
package com.valvolio.app.ui.adapters

import android.support.v4.content.ContextCompat
import android.view.View
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication

internal class ReplyLikeClickListener(
    private val holder: CommunityThreadsDetailsRecyclerAdapter.ViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        holder.onLikeClickListener(holder.communityThreadsDetailModel!!, holder.adapterPosition)
        // The colour is resolved through the application's current context, not through the
        // clicked view's context.
        holder.tvReplyLikeCount.setTextColor(
            ContextCompat.getColor(
                UnlockedApplication.instance.currentContext,
                R.color.colorAccent
            )
        )
        holder.ivReplyLike.setImageResource(R.drawable.ic_like_active)
    }
}
