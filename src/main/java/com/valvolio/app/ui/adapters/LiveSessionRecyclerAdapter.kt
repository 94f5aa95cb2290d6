/*
 * Binds a mixed list of live and upcoming sessions into rows, each showing a user name, an avatar,
 * an optional badge and a coloured status label. onBindViewHolder reads the item at a position,
 * picks the live or upcoming branch by isLive, and for upcoming items turns the start time into a
 * relative label through dateTimeDiffer. Each ViewHolder keeps the bound model in a mutable field
 * that its click listener reads at tap time, so it opens whatever was bound last. The list is
 * swapped by addList or emptied by clearList, and each is followed by a full notifyDataSetChanged.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.Log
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
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class LiveSessionRecyclerAdapter(
        val mContext: Context,
        val validateAudienceListener: ValidateAudienceListener
) : RecyclerView.Adapter<LiveSessionRecyclerAdapter.ViewHolder>() {
    /**
     * Held by reference: addList stores the caller's list itself, so clearList empties that same
     * list object for the caller as well.
     */
    var adapterLiveAndUpcomingSessionModelList: MutableList<LiveAndUpcomingSessionModel> = mutableListOf()
    /**
     * Scratch value shared across binds; each branch writes it just before passing it on, so no
     * earlier row's colour leaks into the next.
     */
    private lateinit var liveItemColor: String
    interface ValidateAudienceListener {
        fun validateAudienceListenerSuccess(liveSessionModel: LiveSessionModel)

        fun upcomingShowsClick(upcomingBroadcastSessionModel: UpcomingBroadcastSessionModel)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the shared listener is
     * handed to every holder.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.home_livesession_item, viewGroup, false)
        return ViewHolder(v, validateAudienceListener)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        Log.d(TAG, "Element $position set.")
        // Holders are recycled, so the model must be reassigned on every bind or a tap would act
        // on a row that was shown earlier.
        viewHolder.liveAndUpcomingSessionModel = adapterLiveAndUpcomingSessionModelList[position]

        // Live rows are fully opaque; sStatus 3 labels them HANGOUT and any other value, or a null
        // liveSessionModel, labels them LIVE.
        if (adapterLiveAndUpcomingSessionModelList[position].isLive) {
            viewHolder.ivProfilePic.alpha = 1f
            viewHolder.tvLiveStatus.alpha = 1f
            viewHolder.tvLiveStatus.text = if (adapterLiveAndUpcomingSessionModelList[position].liveSessionModel?.sStatus == 3) "HANGOUT"
            else "LIVE"

            if (adapterLiveAndUpcomingSessionModelList[position].liveSessionModel?.sColor != null) {
                liveItemColor = adapterLiveAndUpcomingSessionModelList[position].liveSessionModel?.sColor!!
                setLiveItemColor(viewHolder.tvLiveStatus, liveItemColor)
            } else {
                // Fallback label colour used when the session gives no colour.
                setLiveItemColor(viewHolder.tvLiveStatus, "#e41b23")

            }
        } else {
            // Upcoming rows are dimmed to 30% opacity and get a time label instead of LIVE.
            viewHolder.ivProfilePic.alpha = .3f
            viewHolder.tvLiveStatus.alpha = .3f

            if (adapterLiveAndUpcomingSessionModelList[position].upcomingBroadcastSessionModel?.sColor != null) {
                liveItemColor = adapterLiveAndUpcomingSessionModelList[position].upcomingBroadcastSessionModel?.sColor!!
                setLiveItemColor(viewHolder.tvLiveStatus, liveItemColor)
            } else {
                setLiveItemColor(viewHolder.tvLiveStatus, "#e41b23")
            }

            val sTimeStamp: String? = adapterLiveAndUpcomingSessionModelList[position].upcomingBroadcastSessionModel?.sStartTime


            try {
                //create a sdf to give the string date some structure:
                val sdf = SimpleDateFormat("yyyy-M-dd HH:mm:ss", Locale.US)
                // sStartTime is read as epoch milliseconds in a string. A null or non-numeric
                // value throws here, and the catch below clears the status text.
                var currentDate: String = sdf.format(Date(sTimeStamp!!.toLong()))

                // Splitting on the single space gives the date part and the time part, which are
                // joined back unchanged below.
                var timestampSplit = currentDate.split(" ")



                val sessionDate = Calendar.getInstance(Locale.US)
                // Re-parsing the formatted text gives the start instant truncated to whole
                // seconds, because the pattern has no milliseconds.
                sessionDate.time = sdf.parse(timestampSplit[0] + " " + timestampSplit[1])
                //Comparison
                val today = Calendar.getInstance(Locale.US)
                // today is the current moment; the label is worked out field by field against it.
                viewHolder.tvLiveStatus.text = dateTimeDiffer(today, sessionDate, sTimeStamp!!)
            } catch (e: Exception) {
                // Any failure above leaves an empty label rather than stale text from a recycled
                // row.
                viewHolder.tvLiveStatus.text = ""
                e.printStackTrace()
            }
        }

        // The live session, when present, supplies the name and avatar even if its fields are null
        val userName: String = adapterLiveAndUpcomingSessionModelList[position].liveSessionModel?.let { it.sUserName.toString() }
                ?: adapterLiveAndUpcomingSessionModelList[position].upcomingBroadcastSessionModel?.sUsername.toString()
        // Kotlin's toString on a null field gives the text "null", which fails to load and falls
        // back to the error image.
        val avatarURL: String = adapterLiveAndUpcomingSessionModelList[position].liveSessionModel?.let { it.sAvatarFileName.toString() }
                ?: adapterLiveAndUpcomingSessionModelList[position].upcomingBroadcastSessionModel?.sAvatarFileName.toString()

        viewHolder.tvUserName.text = userName
        val uri = Uri.parse(avatarURL)
        val drawableForError = ContextCompat.getDrawable(mContext, R.drawable.avatar_default)
        // Loads the avatar with a loader placeholder, a default-avatar fallback on error and a 10%
        // size thumbnail shown first.
        Glide.with(mContext)
                .load(uri)
                .error(
                        Glide.with(mContext)
                                .load(drawableForError)
                )
                .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .apply(RequestOptions.centerCropTransform())
                .thumbnail(0.1f)
                .into(viewHolder.ivProfilePic)

        // Clears any colour filter left on a recycled view.
        viewHolder.ivProfilePic.clearColorFilter()

        // Visibility is set on both paths because views are reused; when both session models are
        // null, the badge keeps whatever the previous bind left.
        if (adapterLiveAndUpcomingSessionModelList[position].liveSessionModel != null) {
            if (adapterLiveAndUpcomingSessionModelList[position].liveSessionModel?.sBadgeImageUrl != null) {
                val badgeImageURL = adapterLiveAndUpcomingSessionModelList[position].liveSessionModel?.sBadgeImageUrl!!
                setBadgeImage(viewHolder.ivBadgeImage, badgeImageURL)
            } else {
                viewHolder.ivBadgeImage.visibility = View.GONE
            }
        } else if (adapterLiveAndUpcomingSessionModelList[position].upcomingBroadcastSessionModel != null) {
            if (adapterLiveAndUpcomingSessionModelList[position].upcomingBroadcastSessionModel?.sBadgeImageUrl != null) {
                val badgeImageURL = adapterLiveAndUpcomingSessionModelList[position].upcomingBroadcastSessionModel?.sBadgeImageUrl!!
                setBadgeImage(viewHolder.ivBadgeImage, badgeImageURL)
            } else {
                viewHolder.ivBadgeImage.visibility = View.GONE
            }
        }

        // Runs on every bind, so a full notifyDataSetChanged fades in every visible row again.
        setAnimation(viewHolder.itemView)

    }

    override fun getItemCount(): Int {
        return adapterLiveAndUpcomingSessionModelList.size
    }

    /**
     * Empties the list in place and redraws every row.
     */
    fun clearList() {
        adapterLiveAndUpcomingSessionModelList.clear()
        notifyDataSetChanged()
    }

    fun addList(liveAndUpcomingSessionModelList: MutableList<LiveAndUpcomingSessionModel>) {
        this.adapterLiveAndUpcomingSessionModelList = liveAndUpcomingSessionModelList
        notifyDataSetChanged()
    }


    /**
     * Looks up the four child views once per inflated row; the listener and model are mutable so
     * that binding can update them.
     */
    class ViewHolder(v: View,
                     var validateAudienceListener: ValidateAudienceListener? = null,
                     var liveAndUpcomingSessionModel: LiveAndUpcomingSessionModel? = null) : RecyclerView.ViewHolder(v) {
        val tvUserName: TextView = v.findViewById(R.id.tv_username)
        val tvLiveStatus: TextView = v.findViewById(R.id.tv_livestatus)
        val ivProfilePic: ImageView = v.findViewById(R.id.iv_profilepic)
        val ivBadgeImage: ImageView = v.findViewById(R.id.iv_badgeimage)

        init {
            // A tap does nothing until a model is bound and a user profile is stored.
            v.setOnClickListener {
                val sessionModel = liveAndUpcomingSessionModel
                if (sessionModel != null) {
                    var userModel = PreferencesUtils.getUserProfile()
                    if (userModel != null) {
                        if (sessionModel.isLive) {
                            // When the stored user's broadcaster id matches the session's, the
                            // audience activity opens directly with the session under
                            // "Live_Video_Data"; otherwise the listener decides.
                            if (userModel.nBroadcasterID == sessionModel.liveSessionModel?.nBroadcasterID) {
                                UnlockedApplication.instance.getCurrentContext().startActivity<LiveSessionAudienceActivity>("Live_Video_Data" to sessionModel.liveSessionModel)
                            } else {
                                // The non-null assertions expect the sub-model that matches isLive
                                // to be present.
                                validateAudienceListener?.validateAudienceListenerSuccess(sessionModel.liveSessionModel!!)
                            }
                        } else {
                            validateAudienceListener?.upcomingShowsClick(sessionModel.upcomingBroadcastSessionModel!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the fade_in animation each time and starts it on the given row.
     */
    fun setAnimation(viewToAnimate: View) {
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in)
        viewToAnimate.startAnimation(animation)
    }

    /**
     * Compares each calendar field on its own, and days by DAY_OF_YEAR across years. Session on day 45 at
     * 10:00, today day 40 at 18:00 gives dayDiff 5 and a weekday name. Same day, session 20:15,
     * now 19:40 gives hourDiff 1 and a clock time. Returns "" when no branch matches, such as a
     * start time already passed.
     */
    fun dateTimeDiffer(today: Calendar, sessiondate: Calendar, sessiontimestamp: String): String {
        var finaltext = ""
        // The raw difference resets at New Year, so the loop below adds the length of each year it
        // crosses.
        var dayDiff = sessiondate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR)
        val yearCursor = today.clone() as Calendar
        while (yearCursor.get(Calendar.YEAR) < sessiondate.get(Calendar.YEAR)) {
            // Today day 364 of a 365-day year and the session on day 2 of next year: 2 - 364 =
            // -362, and adding 365 gives 3.
            dayDiff += yearCursor.getActualMaximum(Calendar.DAY_OF_YEAR)
            yearCursor.add(Calendar.YEAR, 1)
        }
        // These differences are taken independently of one another and can be negative even when
        // the session is later.
        var hourDiff = sessiondate.get(Calendar.HOUR_OF_DAY) - today.get(Calendar.HOUR_OF_DAY)
        var minuteDiff = sessiondate.get(Calendar.MINUTE) - today.get(Calendar.MINUTE)
        var secondDiff = sessiondate.get(Calendar.SECOND) - today.get(Calendar.SECOND)
        Log.d("dateTimeDiffer : ", dayDiff.toString() + "," + hourDiff + "," + minuteDiff + "," + secondDiff)
        // Checks run from the widest unit down, so a dayDiff of 0 or less falls through to the
        // hour and minute checks.
        if (dayDiff > 7) {

            finaltext = String.format("in %d days", dayDiff)

        } else if (dayDiff > 1) {
            // Two to seven days ahead shows the weekday name, for example Friday.
            val sdf = SimpleDateFormat("EEEE", Locale.US)
            finaltext = sdf.format(Date(sessiontimestamp.toLong()))
        } else if (dayDiff == 1) {
            // The extra argument has no format specifier, so the label is always the literal text.
            finaltext = String.format("Tomorrow", dayDiff)
        } else if (hourDiff > 0) {
            // Later today, with a higher hour, shows a clock time such as 8:15 PM.
            val sdf = SimpleDateFormat("h:mm a", Locale.US)
            finaltext = sdf.format(Date(sessiontimestamp.toLong()))
        } else if (hourDiff == 0 && minuteDiff > 0) {
            // Same hour shows the minutes left: session 19:50 and now 19:40 gives in 10 mins.
            finaltext = String.format("in %d mins", minuteDiff)
        } else if (hourDiff == 0 && minuteDiff == 0 && secondDiff > 0) {
            // Same minute with seconds still to go shows the fixed text.
            finaltext = String.format("Almost Live", secondDiff)
        }
        return finaltext
    }

    fun setLiveItemColor(tvLiveStatus: TextView, liveItemColor: String) {
        // Color.parseColor expects a colour string such as #RRGGBB.
        tvLiveStatus.setBackgroundColor(Color.parseColor(liveItemColor))
    }

    /**
     * Uses the same loading chain as the avatar, then makes the badge visible, since the bind may
     * have hidden it for an earlier row.
     */
    fun setBadgeImage(ivBadgeImage: ImageView, badgeImageUrl: String) {

        val uri = Uri.parse(badgeImageUrl)
        val drawableForError = ContextCompat.getDrawable(mContext, R.drawable.avatar_default)
        Glide.with(mContext)
                .load(uri)
                .error(
                        Glide.with(mContext)
                                .load(drawableForError)
                )
                .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .apply(RequestOptions.centerCropTransform())
                .thumbnail(0.1f)
                .into(ivBadgeImage)

        ivBadgeImage.clearColorFilter()

        ivBadgeImage.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Tag for the per-position debug log in onBindViewHolder.
         */
        private var TAG = "UserProfileAdapter"
    }
}
