package com.valvolio.app.ui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.valvolio.app.models.LiveAndUpcomingSessionModel
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.UpcomingBroadcastSessionModel

/**
 * Shows upcoming sessions as the upcoming rows of LiveSessionRecyclerAdapter, which makes and
 * binds the rows. A tap on a row calls onItemClick (when a profile is stored, as there), a tap on
 * its avatar calls onAvatarClick.
 */
class UpcomingSessionRecyclerAdapter(
        val mContext: Context,
        private val onItemClick: (UpcomingBroadcastSessionModel) -> Unit,
        private val onAvatarClick: (UpcomingBroadcastSessionModel) -> Unit
) : RecyclerView.Adapter<LiveSessionRecyclerAdapter.ViewHolder>() {

    private val rows = LiveSessionRecyclerAdapter(mContext, object : LiveSessionRecyclerAdapter.ValidateAudienceListener {
        override fun validateAudienceListenerSuccess(liveSessionModel: LiveSessionModel) {}

        override fun upcomingShowsClick(upcomingBroadcastSessionModel: UpcomingBroadcastSessionModel) {
            onItemClick(upcomingBroadcastSessionModel)
        }
    })

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LiveSessionRecyclerAdapter.ViewHolder {
        val viewHolder = rows.onCreateViewHolder(viewGroup, viewType)
        viewHolder.ivProfilePic.setOnClickListener {
            viewHolder.liveAndUpcomingSessionModel?.upcomingBroadcastSessionModel?.let(onAvatarClick)
        }
        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: LiveSessionRecyclerAdapter.ViewHolder, position: Int) {
        rows.onBindViewHolder(viewHolder, position)
    }

    override fun getItemCount() = rows.itemCount

    fun clearList() {
        rows.clearList()
        notifyDataSetChanged()
    }

    /** Copies the list, so the caller's list is never cleared through this adapter. */
    fun addList(upcomingSessionModelList: List<UpcomingBroadcastSessionModel>) {
        rows.addList(upcomingSessionModelList.mapTo(mutableListOf()) { LiveAndUpcomingSessionModel(upcomingBroadcastSessionModel = it) })
        notifyDataSetChanged()
    }
}
