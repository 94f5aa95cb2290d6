/*
 * Shows a list of recorded videos as rows. Each row has a preview image, the owner's avatar, a
 * user name and a banner, all loaded through Glide with automatic disk caching. Callers append
 * models with addList, or read and change the live list through list and then call refreshAdapter
 * to redraw. onCreateViewHolder passes the click callback to every ViewHolder. onBindViewHolder
 * stores the row's model in the holder, so a tap reports the model bound at that moment.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.net.Uri
import android.support.v4.content.ContextCompat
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
import com.valvolio.app.models.RecordedVideoModel

class EventRecordVideoRecyclerAdapter(
        val mContext: Context, private val onRecordedVideoClick: (RecordedVideoModel) -> Unit)
    : RecyclerView.Adapter<EventRecordVideoRecyclerAdapter.ViewHolder>() {

    /**
     * Backing list for every row; getItemCount and onBindViewHolder index into it, so a change
     * made outside addList shows only after refreshAdapter is called.
     */
    var adapterEventRecordedVideoModelList: MutableList<RecordedVideoModel> = ArrayList()
    var cookieHashmap: Map<String, String> = HashMap()
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.event_recordvideo_item, viewGroup, false)
        return ViewHolder(v, onRecordedVideoClick)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Keeping the model on the holder lets its click listener return the row's current item
        // after the holder is reused for another position.
        viewHolder.recordedVideoModel = adapterEventRecordedVideoModelList[position]
        viewHolder.tvEventUserName.text = viewHolder.recordedVideoModel?.sUserName
        // Fall back to the static thumbnail when no preview GIF is set
        var previewUrl = viewHolder.recordedVideoModel?.sPreviewGifFileName
        // Empty and null both count as missing, so a blank GIF name also falls back to the CDN
        // thumbnail URL.
        if (previewUrl.isNullOrEmpty()) {
            previewUrl = viewHolder.recordedVideoModel?.sVideoPreviewThumbnailCdnUrl ?: ""
        }
        // thumbnail(0.1f) first shows a version at a tenth of the size while the full image loads;
        // centre crop makes the image fill the view.
        Glide.with(mContext)
                .load(Uri.parse(previewUrl.toString()))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .apply(RequestOptions.centerCropTransform())
                .thumbnail(0.1f)
                .into((viewHolder.ivEventVideoThumbnail))
        setAnimation(viewHolder.ivEventVideoThumbnail)
        val avatarUri = Uri.parse(viewHolder.recordedVideoModel?.sAvatarFileName.toString())
        val avatarDefault = ContextCompat.getDrawable(mContext, R.drawable.avatar_default)

        // The error request loads the bundled default avatar when loading the avatar URI fails,
        // and the loader GIF stands in while the avatar is loading.
        Glide.with(mContext).load(avatarUri).error(
                Glide.with(mContext).load(avatarDefault)
        )
                .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .apply(RequestOptions.centerCropTransform())
                .thumbnail(0.1f)
                .into((viewHolder.ivEventProfilePic))
        // Clears any color filter left on the reused image view so the avatar shows in its own
        // colors.
        viewHolder.ivEventProfilePic.clearColorFilter()
        setAnimation(viewHolder.ivEventProfilePic)

        val bannerUri = viewHolder.recordedVideoModel?.sBannerFileName?.let { Uri.parse(it) }
        Glide.with(mContext)
                .load(bannerUri)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .thumbnail(0.1f)
                .into((viewHolder.ivEventBanner))
    }

    override fun getItemCount(): Int {
        return adapterEventRecordedVideoModelList.size
    }

    /**
     * Appends to the current items instead of replacing them, then redraws every row.
     */
    fun addList(eventRecordedVideoModelList: MutableList<RecordedVideoModel>) {
        adapterEventRecordedVideoModelList.addAll(eventRecordedVideoModelList)
        notifyDataSetChanged()
    }
    val list: MutableList<RecordedVideoModel>
    get() {
        return adapterEventRecordedVideoModelList
    }

    fun addCookie(cookieHashmap: Map<String, String>) {
        this.cookieHashmap = cookieHashmap
    }

    fun refreshAdapter() {
        notifyDataSetChanged()
    }
    /**
     * Runs the fade-in on every bind, so rows that scroll back into view fade in again.
     */
    fun setAnimation(viewToAnimate: View) {
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.slow_fade_in)
        viewToAnimate.startAnimation(animation)
    }

     class ViewHolder(v: View, private val onRecordedVideoClick: (RecordedVideoModel) -> Unit, var recordedVideoModel: RecordedVideoModel? = null)
        : RecyclerView.ViewHolder(v) {

        val ivEventVideoThumbnail: ImageView = v.findViewById<ImageView>(R.id.iv_eventvideothumnail)
        val ivEventProfilePic: ImageView = v.findViewById<ImageView>(R.id.iv_eventprofilepic)
        val tvEventUserName: TextView = v.findViewById<TextView>(R.id.tv_eventusername)
        val ivEventUsernameUnderlay: View = v.findViewById<View>(R.id.v_eventusername_underlay)
        val ivEventBanner: ImageView = v.findViewById<ImageView>(R.id.iv_eventbanner)
        init {

            // A tap before the first bind finds no model and does nothing.
            v.setOnClickListener {recordedVideoModel?.let {onRecordedVideoClick(it)} }
        }

    }
}
