/*
 * Shows live sessions as RecyclerView cards, each with a user name and an avatar loaded through
 * Glide. The caller supplies the list with setLiveSessionModelList. That setter only swaps the
 * reference, so the caller must also send a notify call before the cards change. onBindViewHolder
 * stores each bound model on its holder, and the holder's click handler passes that model to the
 * LiveStreamCardClickListener given at construction.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.valvolio.app.R
import com.valvolio.app.models.LiveSessionModel

class CommunityLiveCardItemsRecyclerAdapter(
    val mContext: Context,
    val liveStreamCardClickListener: LiveStreamCardClickListener
) : RecyclerView.Adapter<CommunityLiveCardItemsRecyclerAdapter.ViewHolder>() {

    /**
     * Starts empty, so getItemCount returns 0 until a list is set.
     */
    private var liveSessionModelList: List<LiveSessionModel> = ArrayList()

    fun getLiveSessionModelList(): List<LiveSessionModel> {
        return liveSessionModelList
    }

    fun setLiveSessionModelList(liveSessionModelList: List<LiveSessionModel>) {
        // Keeps the caller's list itself rather than a copy.
        this.liveSessionModelList = liveSessionModelList
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewtype: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.community_live_stream_card_item, viewGroup, false)
        return ViewHolder(view,
            liveStreamCardClickListener
        )
    }

    override fun getItemCount(): Int {
        return liveSessionModelList.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val liveSessionModel = liveSessionModelList[position]

        // Stored on the holder so the click handler reports whichever item this recycled view
        // shows now.
        viewHolder.liveSessionModel = liveSessionModel

        viewHolder.tvLiveName.text = liveSessionModel.sUserName

        val sAvatarFileName = liveSessionModel.sAvatarFileName
        if(sAvatarFileName != null) {
            Glide.with(this.mContext)
                .load(sAvatarFileName)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .apply(RequestOptions.centerCropTransform())
                .thumbnail(0.1f)
                .into(viewHolder.ivLiveimage)

            // The fade-in runs on every bind that has an avatar, including rebinds while
            // scrolling.
            setAnimation(viewHolder.ivLiveimage)
        } else {
            // Cancels any Glide load still pending from a previous item, so a late avatar cannot
            // overwrite the default banner on this recycled view.
            Glide.with(this.mContext).clear(viewHolder.ivLiveimage)
            viewHolder.ivLiveimage.setImageResource(R.drawable.event_default_banner)
        }

    }


    fun setAnimation(viewToAnimate: View) {

        val animation = AnimationUtils.loadAnimation(mContext, R.anim.slow_fade_in)
        viewToAnimate.startAnimation(animation)

    }

    class ViewHolder(
        v: View,
        val liveStreamCardClickListener: LiveStreamCardClickListener,
        var liveSessionModel: LiveSessionModel? = null
    ) : RecyclerView.ViewHolder(v) {
        var ivLiveimage: ImageView = v.findViewById(R.id.iv_liveimage)
        var tvLiveName: TextView = v.findViewById(R.id.tv_live_name)

        init {
            // Set once per holder; it reads liveSessionModel at click time and expects a bind to
            // have set it.
            v.setOnClickListener { liveStreamCardClickListener.livestreamCardClick(liveSessionModel!!) }
        }
    }

    interface LiveStreamCardClickListener {
        fun livestreamCardClick(liveSessionModel: LiveSessionModel)
    }
}
