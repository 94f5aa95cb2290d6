/*
 * Shows live and upcoming sessions in one RecyclerView, using a single row layout for both kinds.
 * onBindViewHolder reads each LiveAndUpcomingSessionModel's isLive flag to pick full or faded
 * opacity and a status label. The label is either LIVE/HANGOUT or a countdown that dateTimeDiffer
 * builds from the upcoming session's millisecond start time. Avatar and badge images load through
 * Glide with the same placeholder, fallback drawable and cache options. ViewHolder handles taps
 * using the model it bound last, and either opens the audience screen or passes the model to one
 * of the two constructor callbacks.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.support.constraint.ConstraintLayout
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
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.LiveAndUpcomingSessionModel
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.models.UpcomingBroadcastSessionModel
import com.valvolio.app.ui.activities.LiveSessionAudienceActivity
import com.valvolio.app.utils.PreferencesUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.jetbrains.anko.startActivity

/**
 * liveVideoItemClick receives the live model of a tapped live row that the current user does not
 * broadcast; upcomingShowsClick receives the upcoming model of any tapped row that is not live.
 */
class EventLiveSessionRecyclerAdapter(val mContext: Context, private val liveVideoItemClick: (LiveSessionModel) -> Unit, private val upcomingShowsClick: (UpcomingBroadcastSessionModel) -> Unit)
    : RecyclerView.Adapter<EventLiveSessionRecyclerAdapter.ViewHolder>() {

    /**
     * Backs getItemCount and binding and starts empty. addList stores the caller's list object
     * itself, not a copy, so clearList later empties that same list.
     */
    var adapterLiveAndUpcomingSessionModelList: MutableList<LiveAndUpcomingSessionModel>

    init {
        adapterLiveAndUpcomingSessionModelList = ArrayList()
    }

    /**
     * Set from the bound row's colour and read at once by setLiveItemColor, so it is only
     * meaningful within a single bind.
     */
    private lateinit var liveItemColor : String

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.event_livesession_item, viewGroup, false)
        // Each holder is given the adapter's callbacks so its click listener can forward taps
        // without a reference back to the adapter.
        return ViewHolder(v, liveVideoItemClick, upcomingShowsClick)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Stored on the holder so a tap acts on the row now shown, not on whatever the recycled
        // view held before.
        viewHolder.liveAndUpcomingSessionModel = adapterLiveAndUpcomingSessionModelList[position]

        if (adapterLiveAndUpcomingSessionModelList[position].isLive) {

            // Alpha is set on both branches because a recycled view may still carry the faded
            // value from an upcoming row.
            viewHolder.clEventLiveSession.alpha = 1.toFloat()
            // A status of 3 shows HANGOUT; any other status, or a null live model, shows LIVE.
            viewHolder.tvEventliveStatus.text = if(adapterLiveAndUpcomingSessionModelList[position].liveSessionModel?.sStatus == 3) "HANGOUT" else "LIVE"

            // The colour must be a string Color.parseColor accepts, such as #RRGGBB; when it is
            // missing, a fixed red is used.
            if (adapterLiveAndUpcomingSessionModelList[position].liveSessionModel?.sColor != null) {
                liveItemColor = adapterLiveAndUpcomingSessionModelList[position].liveSessionModel?.sColor!!
                setLiveItemColor(viewHolder.tvEventliveStatus, liveItemColor)
            } else setLiveItemColor(viewHolder.tvEventliveStatus, "#e41b23")
        } else {

            viewHolder.clEventLiveSession.alpha = .3.toFloat()

            if (adapterLiveAndUpcomingSessionModelList[position].upcomingBroadcastSessionModel?.sColor != null) {
                liveItemColor = adapterLiveAndUpcomingSessionModelList[position].upcomingBroadcastSessionModel?.sColor!!
                setLiveItemColor(viewHolder.tvEventliveStatus, liveItemColor)
            } else setLiveItemColor(viewHolder.tvEventliveStatus, "#e41b23")

            // The start time is held as epoch milliseconds in string form.
            val strtTime = adapterLiveAndUpcomingSessionModelList[position].upcomingBroadcastSessionModel?.sStartTime

            // A null or non-numeric start time throws here; it is logged and the status text is
            // cleared.
            try {
                // The timestamp is formatted and then parsed back with the same pattern. This
                // yields a Calendar in the device time zone, truncated to whole seconds.
                val timeSimple = SimpleDateFormat("yyyy-M-dd HH:mm:ss", Locale.US)
                val formattedDate = timeSimple.format(Date(strtTime!!.toLong()))
                val timeSplit = formattedDate.split(" ")
                val formattedCal = Calendar.getInstance(Locale.US)
                formattedCal.time = timeSimple.parse(timeSplit[0] + " " + timeSplit[1])

                val nowCal = Calendar.getInstance(Locale.US)
                // The current time is taken at bind time, so the countdown only changes when the
                // row is bound again.
                val diffString = dateTimeDiffer(nowCal, formattedCal, strtTime)

                viewHolder.tvEventliveStatus.text = diffString

            } catch (e: Exception) {

                viewHolder.tvEventliveStatus.text = ""
                e.printStackTrace()
            }
        }

        // Rows with a live model take their name and avatar from it; other rows take them from the
        // upcoming model.
        val showName = if (adapterLiveAndUpcomingSessionModelList[position].liveSessionModel != null) {
            adapterLiveAndUpcomingSessionModelList[position].liveSessionModel?.sUserName.toString()
        } else adapterLiveAndUpcomingSessionModelList[position].upcomingBroadcastSessionModel?.sUsername.toString()

        val itemImage = if (adapterLiveAndUpcomingSessionModelList[position].liveSessionModel != null) {
            adapterLiveAndUpcomingSessionModelList[position].liveSessionModel?.sAvatarFileName.toString()
        } else adapterLiveAndUpcomingSessionModelList[position].upcomingBroadcastSessionModel?.sAvatarFileName.toString()

        viewHolder.tvEventliveName.text = showName

        if (itemImage != null) {
            val uri = Uri.parse(itemImage)
            val defaultImage = ContextCompat.getDrawable(mContext, R.drawable.avatar_default)
            // Shows the loader GIF while loading and a 10 percent thumbnail first, and falls back
            // to the default avatar if loading fails.
            Glide.with(mContext)
                .load(uri)
                .error(Glide.with(mContext).load(defaultImage))
                .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .apply(RequestOptions.centerCropTransform())
                .thumbnail(0.1f)
                .into(viewHolder.ivLiveImage)
            // Removes any tint a recycled image view may still carry.
            viewHolder.ivLiveImage.clearColorFilter()
        }

        // The badge is hidden when the chosen model has no URL, and setBadgeImage shows it again,
        // which recycled rows need. When neither model is set, visibility stays as the recycled
        // view had it.
        if (adapterLiveAndUpcomingSessionModelList[position].liveSessionModel != null) {
            if (adapterLiveAndUpcomingSessionModelList[position].liveSessionModel?.sBadgeImageUrl != null) {
                setBadgeImage(viewHolder.ivBadgeImage, adapterLiveAndUpcomingSessionModelList[position].liveSessionModel?.sBadgeImageUrl!!)
            } else viewHolder.ivBadgeImage.visibility = View.GONE
        } else if (adapterLiveAndUpcomingSessionModelList[position].upcomingBroadcastSessionModel != null) {
            if (adapterLiveAndUpcomingSessionModelList[position].upcomingBroadcastSessionModel?.sBadgeImageUrl != null) {
                setBadgeImage(viewHolder.ivBadgeImage, adapterLiveAndUpcomingSessionModelList[position].upcomingBroadcastSessionModel?.sBadgeImageUrl!!)
            } else viewHolder.ivBadgeImage.visibility = View.GONE
        }

        // The fade-in runs on every bind, including rows that are already visible and get rebound
        // after notifyDataSetChanged.
        setAnimation(viewHolder.itemView)
    }

    class ViewHolder(v: View, private val liveVideoItemClick: (LiveSessionModel) -> Unit,
                     private val upcomingShowsClick: (UpcomingBroadcastSessionModel) -> Unit,
                     var liveAndUpcomingSessionModel: LiveAndUpcomingSessionModel? = null)
        : RecyclerView.ViewHolder(v) {

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        val tvEventliveStatus: TextView = v.findViewById(R.id.tv_eventlivestatus)
        val tvEventliveName: TextView = v.findViewById(R.id.tv_eventlivename)
        val ivLiveImage: ImageView = v.findViewById(R.id.iv_liveimage)
        val clEventLiveSession: ConstraintLayout = v.findViewById(R.id.cl_eventlivesession)
        val ivBadgeImage: ImageView = v.findViewById(R.id.iv_badgeimage)

        init {
            // The tap does nothing until a model is bound or while no user profile is stored. A
            // live row opens the audience screen directly when the user's broadcaster ID matches
            // the session's; otherwise the tap goes to the matching callback.
            v.setOnClickListener {
                liveAndUpcomingSessionModel?.let {
                    val userInstance = PreferencesUtils.getUserProfile()
                    userInstance?.let {
                        if(liveAndUpcomingSessionModel!!.isLive) {
                            if(it.nBroadcasterID == liveAndUpcomingSessionModel?.liveSessionModel?.nBroadcasterID)
                                // Starts the activity from the application's current context,
                                // passing the live model under the key Live_Video_Data.
                                UnlockedApplication.instance.currentContext.startActivity<LiveSessionAudienceActivity>("Live_Video_Data" to liveAndUpcomingSessionModel!!.liveSessionModel)
                            else liveVideoItemClick(liveAndUpcomingSessionModel!!.liveSessionModel!!)
                        } else upcomingShowsClick(liveAndUpcomingSessionModel!!.upcomingBroadcastSessionModel!!)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return adapterLiveAndUpcomingSessionModelList.size
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    fun addList(eventLiveAndUpcomingSessionModelList: MutableList<LiveAndUpcomingSessionModel>) {
        adapterLiveAndUpcomingSessionModelList = eventLiveAndUpcomingSessionModelList
        notifyDataSetChanged()
    }

    /**
     * Empties the current list in place and redraws.
     */
    fun clearList() {
        adapterLiveAndUpcomingSessionModelList.clear()
        notifyDataSetChanged()
    }

    fun setAnimation(viewToAnimate: View) {
        viewToAnimate.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in))
    }

    // Builds the countdown label shown for an upcoming session.
    fun dateTimeDiffer(today: Calendar, sessiondate: Calendar, sessiontimestamp : String): String {
        // Days come from DAY_OF_YEAR, and the length of today's year is added when the session
        // falls in a later year. Example: today is day 360 of a 365-day year and the session is on
        // day 2 of the next year, so 2 - 360 + 365 = 7.
        var dayVal = sessiondate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR)
        if (sessiondate.get(Calendar.YEAR) > today.get(Calendar.YEAR)) dayVal += today.getActualMaximum(Calendar.DAY_OF_YEAR)
        // Hour, minute and second differences are plain field differences, so they can be
        // negative.
        val hourVal = sessiondate.get(Calendar.HOUR_OF_DAY) - today.get(Calendar.HOUR_OF_DAY)
        val minVal = sessiondate.get(Calendar.MINUTE) - today.get(Calendar.MINUTE)
        val secVal = sessiondate.get(Calendar.SECOND) - today.get(Calendar.SECOND)
        var diffString = ""

        // More than 7 days gives "in N days", 2 to 7 gives the weekday name, and 1 gives Tomorrow.
        // Otherwise, for example with dayVal 0 and hourVal 2, the start clock time is shown, such
        // as 9:30 PM; with dayVal 0, hourVal 0 and minVal 15, the label is "in 15 mins".
        if (dayVal > 7) {
            diffString = String.format("in %d days", dayVal)
        } else if (dayVal > 1) {
            val date = (SimpleDateFormat("EEEE", Locale.US).format(Date(sessiontimestamp.toLong())))
            diffString = date
        } else if (dayVal == 1) {
            diffString = String.format("Tomorrow", dayVal)
        } else if (hourVal > 0) {
            val date = (SimpleDateFormat("h:mm a", Locale.US).format(Date(sessiontimestamp.toLong())))
            diffString = date
        } else if (hourVal == 0 && minVal > 0) {
            diffString = String.format("in %d mins", minVal)
        } else if (hourVal == 0 && minVal == 0 && secVal > 0) {
            // If no case matches, for example a session already past today, the label stays empty.
            diffString = String.format("Almost Live", secVal)
        }

        return diffString
    }

    fun setLiveItemColor(tvLiveStatus: TextView, liveItemColor : String) {
        // Color.parseColor throws for a string it cannot parse, and that exception is not caught
        // here.
        tvLiveStatus.setBackgroundColor(Color.parseColor(liveItemColor))
    }

    fun setBadgeImage(ivBadgeImage : ImageView, badgeImageUrl : String) {

        // Loads the badge with the same Glide options as the avatar and makes the badge visible,
        // undoing any GONE set on a recycled row.
        val uri = Uri.parse(badgeImageUrl)
        val defaultImage = ContextCompat.getDrawable(mContext, R.drawable.avatar_default)

        Glide.with(mContext)
            .load(uri)
            .error(Glide.with(mContext).load(defaultImage))
            .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
            .apply(RequestOptions.centerCropTransform())
            .thumbnail(0.1f)
            .into(ivBadgeImage)

        ivBadgeImage.clearColorFilter()
        ivBadgeImage.visibility = View.VISIBLE
    }
}
