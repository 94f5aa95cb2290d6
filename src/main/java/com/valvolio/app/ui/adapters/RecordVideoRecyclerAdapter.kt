/*
 * Binds a list of recorded-video items to RecyclerView rows, loading a preview, an avatar and a
 * banner image with Glide for each row and fading the preview and avatar in. Callers fill the
 * backing list through addList and clearList, and each of these redraws the whole list.
 * onBindViewHolder stores the row's model in its ViewHolder, so the click handlers set up once in
 * the holder report the item currently shown to the listener.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.graphics.drawable.Drawable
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

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

class RecordVideoRecyclerAdapter(val mContext: Context, val recordedVideoClickListener: RecordedVideoClickListener) :
        RecyclerView.Adapter<RecordVideoRecyclerAdapter.ViewHolder>() {

    /**
     * Backing list read by getItemCount and onBindViewHolder; addList appends to it, so items
     * build up until clearList empties it.
     */
    var adapterRecordedVideoModelList: MutableList<RecordedVideoModel> = ArrayList()
    /**
     * Replaced as a whole by addCookie, which keeps the caller's map instance.
     */
    var cookieHashmap: HashMap<String, String> = HashMap()

    /**
     * Two separate callbacks: one for a tap anywhere on the row, one for a tap on the username
     * underlay.
     */
    interface RecordedVideoClickListener {
        fun onRecordedVideoClickListener(recordedVideoModel: RecordedVideoModel)
        fun onProfileHistoryClickListener(recordedVideoModel: RecordedVideoModel)
    }


    /**
     * The model starts null and is reassigned on every bind; because holders are recycled, the
     * listeners read it at click time rather than capturing it once.
     */
    class ViewHolder(v: View, recordedVideoClickListener: RecordedVideoClickListener, var recordedVideoModel: RecordedVideoModel? = null) : RecyclerView.ViewHolder(v) {
        lateinit var recordedVideoModelList: List<RecordedVideoModel>
        val ivVideoThumbnail: ImageView = v.findViewById(R.id.iv_videothumbnail)
        val ivProfilePic: ImageView = v.findViewById(R.id.iv_profilepic)
        val tvUserName: TextView = v.findViewById(R.id.tv_username)
        val ivBanner: ImageView = v.findViewById(R.id.iv_banner)
        val vUsernameUnderlay: View = v.findViewById(R.id.v_username_underlay)

        init {
            v.setOnClickListener {
                // A row tap before any bind is ignored.
                recordedVideoModel?.let {
                    recordedVideoClickListener.onRecordedVideoClickListener(it)
                }
            }
            vUsernameUnderlay.setOnClickListener {
                recordedVideoClickListener.onProfileHistoryClickListener(recordedVideoModel!!)
            }
        }

    }


    /**
     * Holders are created without a model; onBindViewHolder supplies it.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.home_recordvideo_item, viewGroup, false)
        return RecordVideoRecyclerAdapter.ViewHolder(view, recordedVideoClickListener)
    }

    override fun onBindViewHolder(viewHolder: RecordVideoRecyclerAdapter.ViewHolder, position: Int) {
        val recordedVideoModel: RecordedVideoModel = adapterRecordedVideoModelList[position]
        viewHolder.recordedVideoModel = recordedVideoModel
        viewHolder.recordedVideoModelList = adapterRecordedVideoModelList
        viewHolder.tvUserName.text = recordedVideoModel.sUserName
        val sessionTimestamp = recordedVideoModel.sSessionTimestamp
        var calendar: Calendar? = null
        if (sessionTimestamp != null && sessionTimestamp.isNotEmpty()) {
            // The timestamp is split at "T" into date and time parts, which are rejoined with a
            // space to match the parse pattern; the result stays in the local calendar.
            val timeStampArray = sessionTimestamp.split("T")
            calendar = Calendar.getInstance(Locale.US)
            calendar!!.timeInMillis = SimpleDateFormat("yyyy-M-dd HH:mm:ss", Locale.US).parse(timeStampArray[0] + " " + timeStampArray[1]).time
        }

        var previewSrcUri: String = ""

        // A non-empty GIF preview name is preferred; otherwise the thumbnail CDN URL is used, or
        // an empty string when both are null.
        if (recordedVideoModel.sPreviewGifFileName.isNullOrEmpty()) {
            previewSrcUri = recordedVideoModel.sVideoPreviewThumbnailCdnUrl ?: ""
        } else {
            previewSrcUri = recordedVideoModel.sPreviewGifFileName ?: ""
        }

        var requestOptions = RequestOptions()
        requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        Glide.with(mContext)
                .load(Uri.parse(previewSrcUri))
                .apply(requestOptions).into(viewHolder.ivVideoThumbnail)
        setAnimation(viewHolder.ivVideoThumbnail)

        // Kotlin's toString on a null name yields the text "null"; a failed load falls back to the
        // default avatar through the error request.
        val uri = Uri.parse(recordedVideoModel.sAvatarFileName.toString())
        val drawableDefaultAvatar: Drawable? = ContextCompat.getDrawable(mContext, R.drawable.avatar_default)
        Glide.with(mContext).load(uri)
                .error(Glide.with(mContext).load(drawableDefaultAvatar))
                .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .apply(RequestOptions.centerCropTransform()).thumbnail(0.1f)
                .into(viewHolder.ivProfilePic)
        // Clears any color filter left on a recycled view.
        viewHolder.ivProfilePic.clearColorFilter()
        setAnimation(viewHolder.ivProfilePic)

        val bannerURI = recordedVideoModel.sBannerFileName?.toString()
        if (bannerURI != null) {
            val customBannerUri = Uri.parse(bannerURI)

            Glide.with(mContext).load(customBannerUri)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .thumbnail(0.1f)
                    .into(viewHolder.ivBanner)
        } else {
            // Clearing the banner stops a recycled row from showing the previous item's banner.
            Glide.with(mContext).clear(viewHolder.ivBanner)
        }
    }

    override fun getItemCount(): Int {
        return adapterRecordedVideoModelList.size
    }

    /**
     * Full redraw, since the item positions are not tracked.
     */
    fun clearList() {
        adapterRecordedVideoModelList.clear()
        notifyDataSetChanged()
    }

    fun addCookie(cookieHashmap: HashMap<String, String>) {
        this.cookieHashmap = cookieHashmap
    }

    /**
     * Appends and redraws every row, not only the new ones.
     */
    fun addList(recordedVideoModelList: List<RecordedVideoModel>) {
        adapterRecordedVideoModelList.addAll(recordedVideoModelList)
        notifyDataSetChanged()
    }

    /**
     * Returns the live backing list, not a copy, so a caller's edits appear only after
     * refreshAdapter.
     */
    fun getList(): List<RecordedVideoModel> {
        return adapterRecordedVideoModelList
    }

    fun refreshAdapter() {
        notifyDataSetChanged()
    }

    /**
     * Loads a new fade-in animation on each call, so every bind replays the fade on that view.
     */
    fun setAnimation(viewToAnimate: View) {
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.slow_fade_in)
        viewToAnimate.startAnimation(animation)

    }
}
