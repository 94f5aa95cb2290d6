/*
 * Asks for more replies by giving the holder's show-more callback the comment's sParentID, its
 * comment ID and the row's adapter position.
 */
package com.valvolio.app.ui.adapters

import android.view.View

internal class ShowMoreClickListener(
    private val holder: CommunityThreadsDetailsRecyclerAdapter.ViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        // This is skipped when the model or comment is null, and the !! calls throw if either ID
        // is null.
        holder.communityThreadsDetailModel?.communityThreadComments?.let { viewModel ->
            holder.onShowMoreClickListener(
                viewModel.sParentID!!,
                viewModel.nCommunityThreadCommentId!!,
                holder.adapterPosition
            )
        }
    }
}
