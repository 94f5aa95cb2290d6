/*
 * Handles a like on a thread. It notifies the holder's like callback with the model and adapter
 * position, then right away colours tvLikeCount with colorAccent and sets ivLike to the active
 * icon.
 */
package com.valvolio.app.ui.adapters

import android.support.v4.content.ContextCompat
import android.view.View
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication

internal class ThreadLikeClickListener(
    private val holder: CommunityThreadsDetailsRecyclerAdapter.ViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        holder.onLikeClickListener(holder.communityThreadsDetailModel!!, holder.adapterPosition)
        // The colour comes from the application's current context rather than the view, so that
        // context must be set.
        holder.tvLikeCount.setTextColor(
            ContextCompat.getColor(
                UnlockedApplication.instance.currentContext,
                R.color.colorAccent
            )
        )
        holder.ivLike.setImageResource(R.drawable.ic_like_active)
    }
}
