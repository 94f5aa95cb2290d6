/*
 * Shows a broadcaster's history as one mixed list: an item whose liveAndUpcomingSessionModel is
 * set becomes a row holding a horizontal nested list of upcoming sessions, and any other item
 * becomes a recorded-video card with a formatted date and a preview image. getItemViewType picks
 * type 0 or 1 from that null check, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder makes the same check and casts the holder, so the three must stay in agreement.
 * The nested rows are filled from liveAndUpcomingSessionModelList rather than from the item
 * itself. Clicks reach ProfileHistoryClickListener in two ways: upcoming-show taps are forwarded
 * from the nested adapter, and recorded-video taps send the bound model wrapped in a one-element
 * list.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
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
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.BroadcasterProfileHistoryItems
import com.valvolio.app.models.LiveAndUpcomingSessionModel
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.RecordedVideoModel
import com.valvolio.app.models.UpcomingBroadcastSessionModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class BroadcasterProfileHistoryRecyclerAdapter(
    val mContext: Context,
    val profileHistoryClickListener: ProfileHistoryClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Backing data for getItemCount, getItemViewType and onBindViewHolder, which index it directly
     * by position. Changing or reassigning it does not notify the RecyclerView; of the methods
     * here, only clearList calls notifyDataSetChanged.
     */
    var broadcasterProfileHistoryItems: MutableList<BroadcasterProfileHistoryItems> = mutableListOf()
    /**
     * Shared by every upcoming-shows row: each bind passes this whole list to the nested adapter,
     * whatever the item's own model holds.
     */
    var liveAndUpcomingSessionModelList: MutableList<LiveAndUpcomingSessionModel> = mutableListOf()
    /**
     * Only assigned, by addCookie; nothing shown here reads it.
     */
    var cookieHashmap: HashMap<String, String> = hashMapOf()
    /**
     * Replaced on each bind of an upcoming-shows row, so it refers to the nested adapter of the
     * row bound most recently. Being lateinit, it throws if it is read before any such bind.
     */
    private lateinit var liveSessionRecyclerAdapter: LiveSessionRecyclerAdapter
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        // 0: row of upcoming shows, otherwise: a recorded video
        if (viewType == 0) {

            val v = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.recycler_item, viewGroup, false)
            viewHolder = UpcomingShowsViewHolder(v, profileHistoryClickListener)

        } else {

            val v = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.profile_history_recorded_video_item, viewGroup, false)
            viewHolder = RecordedVideoViewHolder(v, profileHistoryClickListener)
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return broadcasterProfileHistoryItems.size

    }

    /**
     * An item with both models set counts as type 0, so its recorded video is not shown.
     */
    override fun getItemViewType(position: Int): Int {
        return if (broadcasterProfileHistoryItems[position].liveAndUpcomingSessionModel != null) 0 else 1
    }


    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        val broadcasterProfileHistoryItem = broadcasterProfileHistoryItems[position]
        val liveAndUpcomingSessionModel: LiveAndUpcomingSessionModel? = broadcasterProfileHistoryItem.liveAndUpcomingSessionModel
        if (liveAndUpcomingSessionModel != null) {
            // The nested adapter gets the current activity from UnlockedApplication rather than
            // mContext. Its success callback is left empty, so only upcoming-show clicks are
            // passed on to profileHistoryClickListener.
            liveSessionRecyclerAdapter = LiveSessionRecyclerAdapter(UnlockedApplication.instance.currentActivity as Context, object : LiveSessionRecyclerAdapter.ValidateAudienceListener {
                override fun validateAudienceListenerSuccess(liveSessionModel: LiveSessionModel) {

                }

                override fun upcomingShowsClick(upcomingBroadcastSessionModel: UpcomingBroadcastSessionModel) {
                    profileHistoryClickListener.upcomingShowsClick(upcomingBroadcastSessionModel)
                }

            })
            val holder = viewHolder as UpcomingShowsViewHolder
            // A new horizontal layout manager and adapter are attached on every bind, so a
            // recycled holder drops the nested adapter from its earlier bind.
            holder.rv_upcomingShows.layoutManager = LinearLayoutManager(UnlockedApplication.instance.currentActivity as Context, LinearLayoutManager.HORIZONTAL, false)
            holder.rv_upcomingShows.adapter = liveSessionRecyclerAdapter
            liveSessionRecyclerAdapter.addList(liveAndUpcomingSessionModelList)
        } else {
            val holder = viewHolder as RecordedVideoViewHolder
            val recordedVideoModel: RecordedVideoModel? = broadcasterProfileHistoryItem.recordedVideoModel
            // The click listener is attached once in the holder's constructor and reads this field
            // when tapped, so storing the model here makes a recycled holder report its current
            // item.
            holder.recordedVideoModel = recordedVideoModel

            val sessionTimestamp = recordedVideoModel?.sSessionTimestamp
            // With a null or empty timestamp, tvCreatedAt is cleared, so a recycled holder does not
            // keep its earlier text.
            if (sessionTimestamp != null && sessionTimestamp.isNotEmpty()) {
                // timestamp comes as "<date>T<time>"; shown as "MMM dd yyyy h:mm a"
                val dateTime = sessionTimestamp.split("T")

                // Both parsing and formatting use the default time zone, so the shown time equals
                // the time in the string, with no zone shift. The date part must match
                // "yyyy-M-dd", where M takes one or two digits, and the time part must match
                // "HH:mm:ss". DateFormat.parse(String) does not need to consume the whole string,
                // so trailing text such as fractional seconds is ignored.
                val cal = Calendar.getInstance(Locale.US)
                val dfm = SimpleDateFormat("yyyy-M-dd HH:mm:ss", Locale.US)
                val date = dfm.parse(dateTime[0] + " " + dateTime[1])
                cal.time = date
                val sdfYear = SimpleDateFormat("yyyy", Locale.US)
                val sYear = sdfYear.format(cal.time)
                val sdfMonth = SimpleDateFormat("MMM", Locale.US)
                val sMonth = sdfMonth.format(cal.time)
                // A 24-hour time of 14:07:00 is formatted as "2:07 PM"; 00:30:00 is formatted as
                // "12:30 AM".
                val sdfDate = SimpleDateFormat("h:mm a", Locale.US)
                val sDateth = sdfDate.format(cal.time).toString()
                val sdfMonth3 = SimpleDateFormat("dd", Locale.US)
                val sMonth3 = sdfMonth3.format(cal.time)
                // The result is the month abbreviation, the two-digit day, the four-digit year and
                // the 12-hour time, in that order, separated by spaces.
                val datetime = "$sMonth $sMonth3 $sYear $sDateth"
                holder.tvCreatedAt.text = datetime

            } else {
                holder.tvCreatedAt.text = ""
            }
            // A non-empty preview GIF name wins. Otherwise the thumbnail CDN URL is used, even if
            // it is empty. With a null model, or neither field set, the URL is the empty string.
            val finalImageUrl: String
            when {
                recordedVideoModel?.sPreviewGifFileName != null && !recordedVideoModel.sPreviewGifFileName!!.isEmpty() -> finalImageUrl = recordedVideoModel.sPreviewGifFileName!!
                recordedVideoModel?.sVideoPreviewThumbnailCdnUrl != null -> finalImageUrl = recordedVideoModel.sVideoPreviewThumbnailCdnUrl!!
                else -> finalImageUrl = ""
            }

            // Loading into the same ImageView replaces any request a recycled holder still had
            // running. thumbnail(0.1f) shows a tenth-size version first, and the image is
            // center-cropped to fill the view.
            Glide.with(mContext).load(Uri.parse(finalImageUrl)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)).apply(RequestOptions.centerCropTransform()).thumbnail(0.1f).into(holder.ivVideoThumbnail)
            // The fade-in restarts on every bind, including rebinds while scrolling.
            setAnimation(holder.ivVideoThumbnail)
        }

    }

    fun setAnimation(viewToAnimate: View) {
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.slow_fade_in)
        viewToAnimate.startAnimation(animation)

    }

    fun clearList() {
        this.broadcasterProfileHistoryItems.clear()
        notifyDataSetChanged()
    }

    /**
     * Not consulted by getItemViewType, which decides by the item's model rather than by position.
     */
    fun isHeader(position: Int): Boolean {
        return position == 0
    }

    fun addCookie(cookieHashmap: HashMap<String, String>) {

        this.cookieHashmap = cookieHashmap
    }

    interface ProfileHistoryClickListener {
        fun onRecordedVideoClick(recordedVideoModelList: ArrayList<RecordedVideoModel>)
        fun upcomingShowsClick(upcomingBroadcastSessionModel: UpcomingBroadcastSessionModel)
    }

    /**
     * Holds the nested RecyclerView for upcoming sessions. upcomingBroadcastSessionModel is only
     * set from the constructor argument, which onCreateViewHolder leaves at null.
     */
    class UpcomingShowsViewHolder : RecyclerView.ViewHolder {

        val rv_upcomingShows: RecyclerView
        val profileHistoryClickListener: ProfileHistoryClickListener
        var upcomingBroadcastSessionModel: UpcomingBroadcastSessionModel? = null

        constructor(v: View, profileHistoryClickListener: ProfileHistoryClickListener, upcomingBroadcastSessionModel: UpcomingBroadcastSessionModel? = null) : super(v) {
            this.profileHistoryClickListener = profileHistoryClickListener
            this.upcomingBroadcastSessionModel = upcomingBroadcastSessionModel

            rv_upcomingShows = v.findViewById(R.id.rv_recyclerItems)
        }
    }

    class RecordedVideoViewHolder : RecyclerView.ViewHolder {

        var recordedVideoModel: RecordedVideoModel? = null
        val profileHistoryClickListener: ProfileHistoryClickListener
        var tvCreatedAt: TextView
        var ivVideoThumbnail: ImageView

        constructor(v: View, profileHistoryClickListener: ProfileHistoryClickListener, recordedVideoModel: RecordedVideoModel? = null) : super(v) {
            this.profileHistoryClickListener = profileHistoryClickListener
            this.recordedVideoModel = recordedVideoModel
            tvCreatedAt = v.findViewById(R.id.tv_createdAt)
            ivVideoThumbnail = v.findViewById(R.id.iv_videoThumbnail)
            // The whole card is clickable. Each tap builds a new single-element list from the
            // model set by onBindViewHolder, so a model must have been bound before the tap.
            v.setOnClickListener { view ->
                val recordedVideoModelList = arrayListOf<RecordedVideoModel>()
                recordedVideoModelList.add(this@RecordedVideoViewHolder.recordedVideoModel!!)
                this@RecordedVideoViewHolder.profileHistoryClickListener.onRecordedVideoClick(recordedVideoModelList)
            }

        }
    }
}
