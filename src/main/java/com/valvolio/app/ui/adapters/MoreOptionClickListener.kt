/*
 * Forwards a tap on the thread's more-options icon to the holder's more-option callback, with the
 * bound model and the ivMoreOption view.
 */
package com.valvolio.app.ui.adapters

import android.view.View

internal class MoreOptionClickListener(
    private val holder: CommunityThreadsDetailsRecyclerAdapter.ViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        holder.onMoreOptionClickListener.invoke(holder.communityThreadsDetailModel!!,holder.ivMoreOption)
    }
}
