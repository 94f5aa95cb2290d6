/*
 * Binds a mixed feed to a RecyclerView. Rows whose item has communityLiveStreams become a
 * horizontal carousel of live cards, and every other row shows a community thread as text and
 * image or as a two-image poll. getItemViewType, onCreateViewHolder and onBindViewHolder all
 * branch on the same null check, so the casts to LiveStreamViewholder and
 * CommunityThreadViewholder line up. Each thread holder keeps the thread it was last bound to, and
 * its click listeners pass that thread and the adapter position to the constructor callbacks.
 * Likes and poll votes change the local CommunityThread and the row views at once, and
 * setUpdatedData, addNewData and clearList let the owner change the backing list.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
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
import com.valvolio.app.models.CommunityPoll
import com.valvolio.app.models.CommunityThread
import com.valvolio.app.models.CommunityThreaditems
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.utils.DateDifferenceUtil
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.PreferencesUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Random
import java.util.TimeZone

/**
 * Every user action is passed out through the function-typed constructor parameters. The adapter
 * does no network or storage work itself. It only edits the CommunityThread objects it holds and
 * redraws rows.
 */
class CommunityThreadRecyclerAdapter(var mContext:Context,
                                     private val liveStreamItemClick: (liveSessionModel: LiveSessionModel) -> Unit,
                                     private val onProfilePicClick: (communityThread: CommunityThread, showSubscribeConfirmationDialog: Boolean) -> Unit,
                                     private val onMoreOptionClick: (communityThread: CommunityThread, ivMoreOption: ImageView) -> Unit,
                                     private val onLikeClick: (communityThread: CommunityThread, adapterPosition:Int) -> Unit,
                                     private val onCommunityThreadClick: (communityThread: CommunityThread, adapterPosition: Int) -> Unit,
                                     private val onCommunityPollClick: (ivFirstImage: ImageView, ivSecondImage: ImageView, vFirstImagePercent : View, vSecondImagePercent : View, tvFirstImagePercent: TextView, tvSecondImagePercent: TextView, voteAnswer:Int, thread:CommunityThread) -> Unit
                                     ) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{

    /**
     * Backing list for all rows. The position in this list is the adapter position that the click
     * callbacks and setUpdatedData use.
     */
    var communityThreaditemsList : MutableList<CommunityThreaditems> = ArrayList()
    /**
     * width is screen width in pixels, refreshed each time a view holder is created. height is the
     * target height for the current thread image, and the next bound image is decoded at width by
     * height.
     */
    var height: Int = 0
    var width: Int = 0
    /**
     * Holds the carousel adapter of the most recently bound live row. Each live-row bind replaces
     * it with a new instance.
     */
    private lateinit var communityLiveCardItemsRecyclerAdapter: CommunityLiveCardItemsRecyclerAdapter

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        var viewholder: RecyclerView.ViewHolder
        // Type 0 comes from getItemViewType for live-stream items, and any other type gets a
        // thread row.
        if(viewType == 0)
        {
            val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.community_live_item, viewGroup, false)
            viewholder = LiveStreamViewholder(view)
        }
        else
        {
            val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.community_thread_item, viewGroup, false)
            // The adapter's own callbacks are handed to the inner holder, whose init block wires
            // them to its views once per holder, not once per bind.
            viewholder = CommunityThreadViewholder(view, liveStreamItemClick, onProfilePicClick, onMoreOptionClick, onLikeClick, onCommunityThreadClick, onCommunityPollClick)
        }

        // Screen metrics come from the application's current activity rather than from viewGroup.
        // width must be set before any thread image is bound, because it is used both as the
        // square image size and as the override width.
        val displayMetrics = DisplayMetrics()
        val windowManager = UnlockedApplication.instance.currentActivity.windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        width = displayMetrics.widthPixels

        return viewholder
    }

    override fun getItemCount(): Int
    {
        return communityThreaditemsList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Returns 0 for an item that has live streams and 1 for anything else, including an item
        // whose thread is null.
        if(communityThreaditemsList.get(position).communityLiveStreams != null)
        {
            return 0
        }
        else
        {
            return 1
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int)
    {
        // Rows are recycled, so every branch below sets visibility, text and images explicitly in
        // both cases. Otherwise a row would keep state from the item it showed before.
        val item = communityThreaditemsList[position]

        if(item.communityLiveStreams != null)
        {
            val communityLiveStreams = item.communityLiveStreams

            val viewHolderLive = viewHolder as LiveStreamViewholder

            viewHolderLive.tvCategory.text = communityLiveStreams?.category

            // A fresh carousel adapter and horizontal layout manager are built on every bind of a
            // live row. Tapping a card forwards its LiveSessionModel straight to
            // liveStreamItemClick.
            communityLiveCardItemsRecyclerAdapter = CommunityLiveCardItemsRecyclerAdapter(UnlockedApplication.instance.currentActivity,
                object  : CommunityLiveCardItemsRecyclerAdapter.LiveStreamCardClickListener
                {
                    override fun livestreamCardClick(liveSessionModel: LiveSessionModel) {
                        liveStreamItemClick(liveSessionModel)
                    }

                })
            viewHolderLive.rvCommunityLiveCards.layoutManager = LinearLayoutManager(UnlockedApplication.instance.currentActivity, LinearLayoutManager.HORIZONTAL, false)
            viewHolderLive.rvCommunityLiveCards.adapter = communityLiveCardItemsRecyclerAdapter

            // If the live-stream list is null, the new carousel adapter is attached without being
            // given any sessions.
            if(communityLiveStreams != null && communityLiveStreams.liveSessionsList != null)
            {
                communityLiveCardItemsRecyclerAdapter.setLiveSessionModelList(communityLiveStreams.liveSessionsList)
                communityLiveCardItemsRecyclerAdapter.notifyDataSetChanged()
            }
        }
        else
        {
            val communityThread = item.communityThread
            val viewHolderThread = viewHolder as CommunityThreadViewholder
            // Stored on the holder so the click listeners set up in its init block act on the
            // thread now shown, not on the one the holder was created for.
            viewHolderThread.thread = communityThread

            viewHolderThread.tvUserName.text = communityThread?.sUsername
            // A null or empty created-at shows "Just Now".
            if(communityThread?.sCreatedAt != null && communityThread.sCreatedAt!!.isNotEmpty()) {
                communityThread.sCreatedAt?.let {
                    if(it.isNotEmpty())
                    {
                        // Expects the timestamp as date and time joined by "T". The two halves are
                        // rejoined with a space so they match the yyyy-MM-dd HH:mm:ss pattern.
                        // SimpleDateFormat.parse stops once the pattern is matched, so any text
                        // after the seconds is ignored.
                        val createdAt = it.split("T")

                        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        // The server time is read as UTC, and the instant is then compared with
                        // the device's current time to build a relative label.
                        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                        val dateObj: Date = dateFormat.parse(createdAt[0] + " " + createdAt[1])
                        val timeAgo = DateDifferenceUtil.getTimeAgo(dateObj.time, Calendar.getInstance().time.time)

                        viewHolderThread.tvCreatedAt.text = timeAgo
                    }
                }
            }
            else
            {
                viewHolderThread.tvCreatedAt.text = "Just Now"
            }
            // The default avatar is used as the error fallback when a URL load fails, and directly
            // when there is no avatar URL.
            val replacementDrawable = ContextCompat.getDrawable(mContext, R.drawable.avatar_default)
            if(communityThread?.sAvatarFileName != null)
            {
                // thumbnail(0.1f) makes Glide show a copy at a tenth of the size while the full
                // image loads. centerCrop fills the round or square avatar view.
                Glide.with(mContext).load(Uri.parse(communityThread.sAvatarFileName))
                    .error(Glide.with(mContext).load(replacementDrawable))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .apply(RequestOptions.centerCropTransform())
                    .thumbnail(0.1f)
                    .into(viewHolderThread.ivProfilePic)


                // The fade-in restarts on every bind, so a recycled row fades in again when it
                // scrolls back.
                setAnimation(viewHolderThread.ivProfilePic)
            }
            else
            {
                Glide.with(mContext).load(replacementDrawable)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .apply(RequestOptions.centerCropTransform())
                    .thumbnail(0.1f)
                    .into(viewHolderThread.ivProfilePic)


                setAnimation(viewHolderThread.ivProfilePic)
            }

            if(communityThread?.sSubscriberBadgeImageURL != null)
            {
                Glide.with(mContext).load(Uri.parse(communityThread.sSubscriberBadgeImageURL))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .apply(RequestOptions.centerCropTransform())
                    .thumbnail(0.1f)
                    .into(viewHolderThread.ivSubscriberbadge)
                // The badge is made visible here because a recycled row may have hidden it for a
                // thread without a badge.
                viewHolderThread.ivSubscriberbadge.visibility = View.VISIBLE

                setAnimation(viewHolderThread.ivSubscriberbadge)
            }
            else
            {
                viewHolderThread.ivSubscriberbadge.visibility = View.GONE
            }

            // An nStatus of 0 means the current user has liked the thread. setLike keeps the same
            // rule. A null status is drawn as not liked.
            if(communityThread?.nStatus != null && communityThread.nStatus == 0)
            {
                viewHolderThread.tvLikeCount.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                viewHolderThread.ivLike.setImageResource(R.drawable.ic_like_active)
            }
            else
            {
                viewHolderThread.tvLikeCount.setTextColor(ContextCompat.getColor(mContext, R.color.colorblack_overlay40))
                viewHolderThread.ivLike.setImageResource(R.drawable.ic_like)
            }
            viewHolderThread.tvLikeCount.text = communityThread?.nLikeCount.toString()

            viewHolderThread.tvCommentCount.text = communityThread?.nCommentCount.toString()

            val communityPoll = communityThread?.poll
            if(communityPoll != null)
            {
                // Poll rows hide the normal thread content and show the poll block and the action
                // bar in its place.
                viewHolderThread.clCommunityThread.visibility = View.GONE
                viewHolderThread.clActionHolder.visibility = View.VISIBLE
                viewHolderThread.clCommunityPoll.visibility = View.VISIBLE

                // nVote 0 means the user has not voted, so all result views are hidden and the
                // overlay is removed. Removing the overlay leaves the two images open to the vote
                // click listeners.
                if(communityPoll.nVote == 0)
                {
                    viewHolderThread.vClickOverlay.visibility = View.GONE
                    viewHolderThread.ivFirstTick.visibility = View.GONE
                    viewHolderThread.ivSecondTick.visibility = View.GONE
                    viewHolderThread.tvFirstImagePercent.visibility = View.GONE
                    viewHolderThread.vFirstImagePercent.visibility = View.GONE
                    viewHolderThread.tvSecondImagePercent.visibility = View.GONE
                    viewHolderThread.vSecondImagePercent.visibility = View.GONE
                }
                else
                {
                    viewHolderThread.vClickOverlay.visibility = View.VISIBLE
                    // Both ticks are hidden first, and setAlreadyPollView then shows only the tick
                    // of the option that was voted for.
                    viewHolderThread.ivFirstTick.visibility = View.GONE
                    viewHolderThread.ivSecondTick.visibility = View.GONE
                    viewHolderThread.tvFirstImagePercent.visibility = View.VISIBLE
                    viewHolderThread.vFirstImagePercent.visibility = View.VISIBLE
                    viewHolderThread.tvSecondImagePercent.visibility = View.VISIBLE
                    viewHolderThread.vSecondImagePercent.visibility = View.VISIBLE
                    
                    setAlreadyPollView(viewHolderThread.vClickOverlay, viewHolderThread.ivFirstTick, viewHolderThread.ivSecondTick, viewHolderThread.vFirstImagePercent,
                        viewHolderThread.vSecondImagePercent, viewHolderThread.tvFirstImagePercent, viewHolderThread.tvSecondImagePercent, communityPoll)
                }

                viewHolderThread.tvPollQuestion.text = communityPoll.sPollBody
                // Poll images appear only when each option has a full or compressed URL. Otherwise
                // both images are hidden.
                if((communityPoll.sFirstImageURL != null || communityPoll.sCompressedFirstImageURL != null) &&
                    (communityPoll.sSecondImageURL != null || communityPoll.sCompressedSecondImageURL != null))
                {
                    viewHolderThread.ivFirstImage.visibility = View.VISIBLE
                    viewHolderThread.ivSecondImage.visibility = View.VISIBLE

                    // The full image URL is preferred, and the compressed URL is used only when
                    // the full one is null.
                    Glide.with(mContext).load(Uri.parse(communityPoll.sFirstImageURL
                        ?: communityPoll.sCompressedFirstImageURL))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .into(viewHolderThread.ivFirstImage)

                    setAnimation(viewHolderThread.ivFirstImage)

                    Glide.with(mContext).load(Uri.parse(communityPoll.sSecondImageURL
                        ?: communityPoll.sCompressedSecondImageURL))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .into(viewHolderThread.ivSecondImage)

                    setAnimation(viewHolderThread.ivSecondImage)
                }
                else
                {
                    viewHolderThread.ivFirstImage.visibility = View.GONE
                    viewHolderThread.ivSecondImage.visibility = View.GONE
                }
            }
            else
            {
                viewHolderThread.clCommunityThread.visibility = View.VISIBLE
                viewHolderThread.clCommunityPoll.visibility = View.GONE

                // A body that is only whitespace counts as empty and hides the text view.
                if(communityThread?.sThreadBody != null && communityThread.sThreadBody!!.isNotBlank())
                {
                    viewHolderThread.tvThreadBody.text = communityThread.sThreadBody
                    viewHolderThread.tvThreadBody.visibility = View.VISIBLE
                }
                else
                {
                    viewHolderThread.tvThreadBody.visibility = View.GONE
                }

                // Example: with a width of 1080, a JPEG shows at 1080 by 1080 and a GIF at 1080 by
                // 500. The suffix check covers only lowercase and uppercase gif.
                if(communityThread != null) {
                    (communityThread.sCommunityThreadImageUrl ?: communityThread.sCompressedCommunityThreadImageUrl)?.let {
                        // GIF images get a fixed 500 px height and all others are square at screen
                        // width. height is shared by all rows and is reassigned whenever the full
                        // or compressed image URL is non-null, which is whenever the image shows.
                        height = if (it.endsWith("gif") || it.endsWith("GIF"))
                            500
                        else
                            width
                    }
                }

                if(communityThread?.sCompressedCommunityThreadImageUrl != null || communityThread?.sCommunityThreadImageUrl != null)
                {
                    viewHolderThread.ivThreadImage.visibility = View.VISIBLE

                    // The !! is reached only when one of the image URLs is non-null, which
                    // requires communityThread itself to be non-null. override makes Glide decode
                    // the image at width by height, as set just above.
                    Glide.with(mContext).load(Uri.parse(communityThread!!.sCommunityThreadImageUrl ?: communityThread.sCompressedCommunityThreadImageUrl))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .apply(RequestOptions().override(width, height))
                        .into(viewHolderThread.ivThreadImage)

                    setAnimation(viewHolderThread.ivThreadImage)
                }
                else
                {
                    viewHolderThread.ivThreadImage.visibility = View.GONE
                }
            }

            // A new random color is picked on every bind, so a row's background can change each
            // time it is rebound.
            setRandomBackground(viewHolderThread.clThreadMain)
        }
    }

    /**
     * Loads the slow_fade_in animation anew for each call and starts it on the given view right
     * away.
     */
    fun setAnimation(viewToAnimate: View)
    {
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.slow_fade_in)
        viewToAnimate.startAnimation(animation)
    }

    /**
     * Holder for a live-stream row: a category label and a nested horizontal RecyclerView of live
     * cards.
     */
    class LiveStreamViewholder(v: View) : RecyclerView.ViewHolder(v)
    {
        var tvCategory: TextView = v.findViewById(R.id.tv_category)
        var rvCommunityLiveCards: RecyclerView = v.findViewById(R.id.rv_communityLiveCards)
    }

    /**
     * inner so the listeners can use mContext and call the adapter's setLike. Its callback
     * parameters shadow the adapter's, but onCreateViewHolder passes in the same functions.
     */
    inner class CommunityThreadViewholder(v: View, private val liveStreamItemClick: (liveSessionModel: LiveSessionModel) -> Unit,
                                          private val onProfilePicClick: (communityThread: CommunityThread, showSubscribeConfirmationDialog: Boolean) -> Unit,
                                          private val onMoreOptionClick: (communityThread: CommunityThread, ivMoreOption: ImageView) -> Unit,
                                          private val onLikeClick: (communityThread: CommunityThread, adapterPosition:Int) -> Unit,
                                          private val onCommunityThreadClick: (communityThread: CommunityThread, adapterPosition: Int) -> Unit,
                                          private val onCommunityPollClick: (ivFirstImage: ImageView, ivSecondImage: ImageView, vFirstImagePercent : View, vSecondImagePercent : View, tvFirstImagePercent :TextView, tvSecondImagePercent: TextView, voteAnswer:Int, thread:CommunityThread) -> Unit,
                                          var thread: CommunityThread? = null
                                          ): RecyclerView.ViewHolder(v)
    {
        val ivProfilePic = v.findViewById<ImageView>(R.id.iv_profilePic)
        val ivSubscriberbadge = v.findViewById<ImageView>(R.id.iv_subscriberbadge)
        val tvLikeCount = v.findViewById<TextView>(R.id.tv_likeCount)
        val ivLike = v.findViewById<ImageView>(R.id.iv_like)
        val tvCommentCount = v.findViewById<TextView>(R.id.tv_commentCount)
        val tvUserName = v.findViewById<TextView>(R.id.tv_username)
        val ivThreadImage = v.findViewById<ImageView>(R.id.iv_threadImage)
        val tvThreadBody = v.findViewById<TextView>(R.id.tv_threadBody)
        val tvCreatedAt = v.findViewById<TextView>(R.id.tv_createdAt)
        val clThreadMain = v.findViewById<ConstraintLayout>(R.id.cl_thread_main)

        val clActionHolder = v.findViewById<ConstraintLayout>(R.id.actionHolder)
        val ivMoreOption = v.findViewById<ImageView>(R.id.iv_moreoption)

        val clCommunityThread = v.findViewById<ConstraintLayout>(R.id.cl_communitythread)
        val clCommunityPoll = v.findViewById<ConstraintLayout>(R.id.cl_communitypoll)
        val tvPollQuestion = v.findViewById<TextView>(R.id.tv_pollquestion)
        val ivFirstImage = v.findViewById<ImageView>(R.id.iv_firstimage)
        val ivSecondImage = v.findViewById<ImageView>(R.id.iv_secondimage)
        val vClickOverlay = v.findViewById<View>(R.id.v_clickoverlay)
        val ivFirstTick = v.findViewById<ImageView>(R.id.iv_firsttick)
        val ivSecondTick = v.findViewById<ImageView>(R.id.iv_secondtick)
        val tvFirstImagePercent = v.findViewById<TextView>(R.id.tv_firstimagepercent)
        val vFirstImagePercent = v.findViewById<View>(R.id.v_firstimagepercent)
        val tvSecondImagePercent = v.findViewById<TextView>(R.id.tv_secondimagepercent)
        val vSecondImagePercent = v.findViewById<View>(R.id.v_secondimagepercent)

        /**
         * Each listener uses thread, which onBindViewHolder assigns before the row can be tapped.
         * The !! calls assume the bound item had a non-null thread.
         */
        init
        {
            // Nothing happens if no profile is stored or if the user taps their own avatar. The
            // boolean passed on is the profile's followAll flag.
            ivProfilePic.setOnClickListener {
                val myProfile = PreferencesUtils.getUserProfile()
                myProfile?.let {
                    if(it.nUserID != thread?.nAuthorUserId)
                    {
                        if(myProfile.followAll)
                        {
                            onProfilePicClick(thread!!, true)
                        }
                        else
                        {
                            onProfilePicClick(thread!!, false)
                        }
                    }
                }
            }

            ivMoreOption.setOnClickListener {
                onMoreOptionClick(thread!!, ivMoreOption)
            }

            // The row is shown as liked at once, without waiting for the callback's outcome. A
            // second tap still calls onLikeClick, and what it does with an already liked thread is
            // left to that callback.
            ivLike.setOnClickListener{
                onLikeClick(thread!!, adapterPosition)
                tvLikeCount.setTextColor(ContextCompat.getColor(UnlockedApplication.instance.currentContext, R.color.colorAccent))
                ivLike.setImageResource(R.drawable.ic_like_active)
            }

            // Voting is allowed only while nVote is 0. The overlay is shown at once so that taps
            // on the images made before the result arrives are ignored.
            ivFirstImage.setOnClickListener {
                if(thread?.poll?.nVote == 0)
                {
                    vClickOverlay.visibility = View.VISIBLE
                    // The tick views are passed in the callback's image slots, along with answer 1
                    // for the first image. The callback fills in the percentages and ticks once
                    // the vote is handled.
                    onCommunityPollClick(ivFirstTick, ivSecondTick, vFirstImagePercent, vSecondImagePercent, tvFirstImagePercent, tvSecondImagePercent, 1, thread!!)

                    // A vote also marks the thread as liked locally: with liked 0, setLike adds
                    // one to the count only if the thread was not already liked.
                    setLike(thread!!, 0, adapterPosition, tvLikeCount, ivLike)

                    //Vibrate on click
                    val vibrator = mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    // VibrationEffect exists from API 26, and older devices use the 70 ms
                    // vibrate(long) call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(70, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        vibrator.vibrate(70)
                    }
                }
            }

            // Same flow as the first image, but with vote answer 2.
            ivSecondImage.setOnClickListener {
                if(thread?.poll?.nVote == 0)
                {
                    vClickOverlay.visibility = View.VISIBLE
                    onCommunityPollClick(ivFirstTick, ivSecondTick, vFirstImagePercent, vSecondImagePercent, tvFirstImagePercent, tvSecondImagePercent, 2, thread!!)

                    setLike(thread!!, 0, adapterPosition, tvLikeCount, ivLike)

                    //Vibrate on click
                    val vibrator = mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(70, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        vibrator.vibrate(70)
                    }
                }
            }

            // A tap anywhere else on the row opens the thread with its current adapter position.
            v.setOnClickListener {
                onCommunityThreadClick(thread!!, adapterPosition)
            }
        }
    }

    /**
     * Draws the result of a poll the user has already voted on. The larger share gets the up
     * checkmark and the reddish bar, the smaller share the down checkmark and the white bar, and
     * the bars' heights are proportional to the percentages.
     */
    private fun setAlreadyPollView(vClickOverlay:View, ivFirstTickImage: ImageView, ivSecondTickImage: ImageView, vFirstImagePercent: View, vSecondImagePercent: View,
                                   tvFirstImagePercent: TextView, tvSecondImagePercent: TextView, communityPoll:CommunityPoll)
    {
        vClickOverlay.visibility = View.VISIBLE

        val firstImagePercentag = communityPoll.nFirstImagePercentage
        val secondImagePercentage = communityPoll.nSecondImagePercentage

        // The %d format requires the percentages to be integer values. Example: 60 is shown as
        // 60%.
        tvFirstImagePercent.text = String.format("%d%%", firstImagePercentag)
        tvSecondImagePercent.text = String.format("%d%%", secondImagePercentage)

        val maxHeight = MiscUtils.dpToPx(250)
        // Dividing by 100.00 forces floating-point math, so 60 gives 0.6 instead of 0 from integer
        // division. If dpToPx(250) returned 750, shares of 60 and 40 would give bars of 450.0 and
        // 300.0 pixels.
        val firstViewHeight = maxHeight * (firstImagePercentag / 100.00)
        val secondViewHeight = maxHeight * (secondImagePercentage / 100.00)

        if(communityPoll.nVote == 1)
        {
            // Only the tick of the chosen option, the first one here, is shown. The up or down
            // icon depends on whether that option leads.
            ivFirstTickImage.visibility = View.VISIBLE
            ivSecondTickImage.visibility = View.GONE

            if(firstViewHeight > secondViewHeight)
            {
                ivFirstTickImage.setImageResource(R.drawable.ic_uppollcheckmark)
                ivSecondTickImage.setImageResource(R.drawable.ic_downpollcheckmark)

                vFirstImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_redish_shape)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_corner_white)
            }
            else if (firstViewHeight < secondViewHeight)
            {
                ivFirstTickImage.setImageResource(R.drawable.ic_downpollcheckmark)
                ivSecondTickImage.setImageResource(R.drawable.ic_uppollcheckmark)

                vFirstImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_corner_white)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_redish_shape)
            }
            else
            {
                // On a tie, the chosen first option gets the up mark and the reddish bar. The
                // hidden second tick keeps whatever icon it had.
                ivFirstTickImage.setImageResource(R.drawable.ic_uppollcheckmark)

                vFirstImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_redish_shape)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_corner_white)
            }
        }
        else if(communityPoll.nVote == 2)
        {
            ivFirstTickImage.visibility = View.GONE
            ivSecondTickImage.visibility = View.VISIBLE

            if(firstViewHeight > secondViewHeight)
            {
                ivFirstTickImage.setImageResource(R.drawable.ic_uppollcheckmark)
                ivSecondTickImage.setImageResource(R.drawable.ic_downpollcheckmark)

                vFirstImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_redish_shape)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_corner_white)
            }
            else if (firstViewHeight < secondViewHeight)
            {
                ivFirstTickImage.setImageResource(R.drawable.ic_downpollcheckmark)
                ivSecondTickImage.setImageResource(R.drawable.ic_uppollcheckmark)

                vFirstImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_corner_white)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_redish_shape)
            }
            else
            {
                // On a tie with vote 2, the chosen second option gets the up mark and the reddish
                // bar.
                ivSecondTickImage.setImageResource(R.drawable.ic_uppollcheckmark)

                vFirstImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_corner_white)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext, R.drawable.top_round_redish_shape)
            }
        }

        // A zero share hides its bar entirely rather than giving it a height of zero. The height
        // is truncated to whole pixels, so 450.7 becomes 450.
        if(firstViewHeight != 0.0)
        {
            var params = vFirstImagePercent.layoutParams
            params.height = firstViewHeight.toInt()
            vFirstImagePercent.layoutParams = params
            vFirstImagePercent.visibility = View.VISIBLE
        }
        else
        {
            vFirstImagePercent.visibility = View.GONE
        }

        if(secondViewHeight != 0.0)
        {
            var params = vSecondImagePercent.layoutParams
            params.height = secondViewHeight.toInt()
            vSecondImagePercent.layoutParams = params
            vSecondImagePercent.visibility = View.VISIBLE
        }
        else
        {
            vSecondImagePercent.visibility = View.GONE
        }
        
        tvFirstImagePercent.visibility = View.VISIBLE
        tvSecondImagePercent.visibility = View.VISIBLE

        Log.d("onCommunityPollClick", "$firstViewHeight : $secondViewHeight")
    }

    /**
     * Replaces the thread at the given position and redraws only that row. The position must be
     * within the list, or the index access throws.
     */
    fun setUpdatedData(communityThread: CommunityThread, selectedItemPosition: Int)
    {
       communityThreaditemsList[selectedItemPosition].communityThread = communityThread
        notifyItemChanged(selectedItemPosition)
    }

    /**
     * Wraps the thread in a new item with no live streams, so it is drawn as a thread row, and
     * inserts it at the given index. The index may range from 0 to the list size. No notify call
     * is made, so the RecyclerView sees the new row only after the caller notifies it.
     */
    fun addNewData(selectedItemPosition: Int, communityThread: CommunityThread)
    {
        val communityThreadItem = CommunityThreaditems()
        communityThreadItem.communityThread = communityThread
        communityThreaditemsList.add(selectedItemPosition, communityThreadItem)
    }

    /**
     * Empties the list and redraws everything, leaving the RecyclerView with no rows.
     */
    fun clearList()
    {
        communityThreaditemsList.clear()
        notifyDataSetChanged()
    }

    /**
     * Paints a vertical gradient of five evenly spaced stops. The color chosen at random from the
     * five string resources fills the third and fourth stops, with white at the top, above it and
     * at the bottom. Each string must be a color that Color.parseColor accepts, or it throws
     * IllegalArgumentException.
     */
    private fun setRandomBackground(layout: View)
    {
        val rnd = Random()
        val colorArray = arrayOf(mContext.getString(R.string.thread_color1), mContext.getString(R.string.thread_color2),
            mContext.getString(R.string.thread_color3), mContext.getString(R.string.thread_color4), mContext.getString(R.string.thread_color5))

        val selectedColor = colorArray[rnd.nextInt(colorArray.size)]

        val gd = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), Color.parseColor(selectedColor), Color.parseColor(selectedColor), Color.parseColor("#ffffff")))
        gd.gradientType = GradientDrawable.LINEAR_GRADIENT
        gd.cornerRadius = 0.0f

        layout.background = gd
    }

    /**
     * liked 0 means "like" and any other value means "unlike". Each direction changes the count
     * only when the status actually flips. Example: a count of 4 with status 1, liked with 0,
     * becomes 5 with status 0. Calling it again with 0 leaves it at 5.
     */
    fun setLike(communityThread: CommunityThread, liked:Int, selectedItemPosition: Int, tvLikeCount: TextView, ivLike: ImageView)
    {
        var likeCount = communityThread.nLikeCount
        if(liked == 0)
        {
            if(communityThread.nStatus == null || communityThread.nStatus != 0)
            {
                likeCount += 1
                communityThread.nLikeCount = likeCount
                communityThread.nStatus = 0
                communityThread.sActivityType = 1
            }
        }
        else
        {
            if(communityThread.nStatus == 0)
            {
                likeCount = likeCount - 1
                communityThread.nLikeCount = likeCount
                communityThread.nStatus = 1
                communityThread.sActivityType = 0
            }
        }

        // The text and icon are redrawn from the thread after the update. The row shows as liked
        // only when both sActivityType is 1 and nStatus is 0, so a thread that was liked before
        // but never passed through the like branch here is drawn as not liked.
        tvLikeCount.text = communityThread.nLikeCount.toString()

        if(communityThread.sActivityType == 1 && communityThread.nStatus == 0)
        {
            tvLikeCount.setTextColor(ContextCompat.getColor(UnlockedApplication.instance.currentContext, R.color.colorAccent))
            ivLike.setImageResource(R.drawable.ic_like_active)
        }
        else
        {
            tvLikeCount.setTextColor(ContextCompat.getColor(UnlockedApplication.instance.currentContext, R.color.colorBlack))
            ivLike.setImageResource(R.drawable.ic_like)
        }
    }
}
