/*
 * Handles a tap on the like control of a thread-detail row: it reports the row's model and
 * position to the holder's like callback, then shows the row as liked.
 */
package com.valvolio.app.ui.adapters

import android.support.v4.content.ContextCompat
import android.view.View

import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.CommunityThreadsDetailModel

class CommunityThreadsDetailsLikeClickListener(private val holder: CommunityThreadsDetailsRecyclerAdapter.ViewHolder) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The row is restyled right after the callback returns, whatever the callback did; a null
        // model on the holder throws here.
        holder.onLikeClickListener(holder.communityThreadsDetailModel!!, holder.adapterPosition)
        holder.tvCommentLikeCount.setTextColor(ContextCompat.getColor(UnlockedApplication.instance!!.currentContext, R.color.colorAccent))
        holder.ivCommentLike.setImageResource(R.drawable.ic_like_active)
    }
}
