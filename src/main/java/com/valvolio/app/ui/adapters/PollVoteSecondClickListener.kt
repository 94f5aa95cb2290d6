/*
 * Handles a tap on a poll's second option. It follows the same steps as the first-option listener
 * but submits option 2 and does not vibrate.
 */
package com.valvolio.app.ui.adapters

import android.view.View

internal class PollVoteSecondClickListener(
    private val holder: CommunityThreadsDetailsRecyclerAdapter.ViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        // This is skipped when the model, thread or poll is null, or when nVote is anything other
        // than 0.
        holder.communityThreadsDetailModel?.communityThread?.poll?.let {viewModel ->
            if (viewModel.nVote == 0) {
                holder.vClickOverlay.visibility = View.VISIBLE
                // The same six views go to the callback in the same order as in the first-option
                // listener; only the option number, 2, differs.
                holder.onCommunityPollClick.invoke(
                    holder.ivFirstTick,
                    holder.ivSecondTick,
                    holder.vFirstImagePercent,
                    holder.vSecondImagePercent,
                    holder.tvFirstImagePercent,
                    holder.tvSecondImagePercent,
                    2,
                    holder.communityThreadsDetailModel?.communityThread!!
                )
                holder.communityThreadsDetailModel?.communityThread?.let {
                    holder.adapter.setLike(it, 0, holder.tvLikeCount, holder.ivLike)
                }
            }
        }
    }
}
