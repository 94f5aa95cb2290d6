/*
 * Binds a flat list of thread-detail models into rows that all inflate one item layout but show
 * one of three containers: the thread heading (a text post or a two-image poll), a top-level
 * comment, or a reply with an optional show-more link. onBindViewHolder picks the container from
 * isHeading and then isChild, fills text, like state, relative time and Glide images, and stores
 * the model on the holder. Every tap in a row is passed to a constructor lambda through the
 * ViewHolder, which reads that stored model. The width and height fields carry image sizes from
 * onCreateViewHolder into binding. setAlreadyPollView draws poll results, and setLike changes a
 * thread's like count and status and repaints its views.
 */
package com.valvolio.app.ui.adapters

import android.content.Context
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.CommunityPoll
import com.valvolio.app.models.CommunityThread
import com.valvolio.app.models.CommunityThreadsDetailModel
import com.valvolio.app.utils.DateDifferenceUtil
import com.valvolio.app.utils.MiscUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

/**
 * The six lambdas are kept only to hand them to each new ViewHolder, which attaches them to its
 * views. The adapter itself never calls them.
 */
class CommunityThreadsDetailsRecyclerAdapter(val mContext: Context,
                                             private val onProfilePicClickListener: (
                                             communityThreadsDetailModel: CommunityThreadsDetailModel,
                                             isRepliedComment: Boolean) -> Unit,
                                             private val onShowMoreClickListener: (
                                             visibility: Int,
                                             visibleItemCount: Int,
                                             commentId: Int) -> Unit,
                                             private val onMoreOptionClickListener: (
                                             communityThreadDetailModel: CommunityThreadsDetailModel,
                                             moreoptionView: ImageView) -> Unit,
                                             private val onLikeClickListener: (
                                             communityThreadsDetailModel: CommunityThreadsDetailModel,
                                             isRepliedComment: Int) -> Unit,
                                             private val onReplyClickListener: (
                                             communityThreadsDetailModel: CommunityThreadsDetailModel,
                                             position: Int) -> Unit,
                                             private val onCommunityPollClick: (ivFirstTickImage: ImageView,
                                                                                ivSecondTickImage: ImageView,
                                                                                vFirstImagePercent: View,
                                                                                vSecondImagePercent: View,
                                                                                tvFirstImagePercent: TextView,
                                                                                tvSecondImagePercent: TextView,
                                                                                pollResult: Int,
                                                                                communityThread: CommunityThread) -> Unit): RecyclerView.Adapter<CommunityThreadsDetailsRecyclerAdapter.ViewHolder>()
{
    // Holds the rows in display order, with the heading row, comment rows and reply rows in one
    // list. addList swaps in the caller's list as the same object, not a copy, so later changes to
    // that list show up here at the next bind.
    var communityThreadDetailModelList: MutableList<CommunityThreadsDetailModel> = ArrayList()
    // Holds the override height for the image being bound. Each image branch of onBindViewHolder
    // sets it just before its Glide request, so its value carries over between binds and between
    // rows.
    var height: Int = 0
    // Holds the screen width in pixels, set in onCreateViewHolder. It is the override width for
    // thread and comment images and the base for their non-GIF heights, so it stays 0 until the
    // first holder is created.
    var width: Int = 0
    
    // Each call reads the width again from the display of the activity that UnlockedApplication
    // reports as current, so the width field always matches the most recent holder creation.
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        var view =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.community_thread_detail_item, viewGroup, false)
        // getMetrics fills this empty DisplayMetrics in place. Only widthPixels is read from it.
        var metrics = DisplayMetrics()
        var windowManager = (UnlockedApplication.instance.getCurrentActivity()).windowManager
        windowManager.defaultDisplay.getMetrics(metrics)
        
        width = metrics.widthPixels
        return ViewHolder(view, onProfilePicClickListener, onShowMoreClickListener,
            onMoreOptionClickListener, onLikeClickListener, onReplyClickListener, onCommunityPollClick)
    }
    
    override fun getItemCount(): Int {
        return communityThreadDetailModelList.size
    }
    
    // Each position becomes its own view type, so RecyclerView only reuses a holder for the same
    // position and creates a new holder, which calls onCreateViewHolder again, for every position
    // it has not shown before.
    override fun getItemViewType(position: Int): Int {
        return position
    }
    
    // The row's model is stored on the holder before any views are filled, because every click
    // listener in the holder reads that stored model with !! and would throw if it were still
    // null. Heading rows are checked first, so a model with both isHeading and isChild set is
    // drawn as a heading. A row whose thread or comment object is null has no views set, so it
    // keeps its inflated look or whatever was last bound to it.
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        var communityThreadsDetailModel = communityThreadDetailModelList.get(position)
        viewHolder.communityThreadsDetailModel = communityThreadsDetailModel
        // The default avatar is loaded for each bind, whatever the row kind. It is used when a
        // user has no avatar file name and as the Glide error fallback when the avatar URL fails
        // to load.
        var drawable = ContextCompat.getDrawable(mContext, R.drawable.avatar_default)
        // Heading branch: draws the thread itself, either as a poll or as a text post with an
        // optional image.
        if (communityThreadsDetailModel.isHeading) {
            var communityThread = communityThreadsDetailModel.communityThread
            if (communityThread != null) {
                // Only the details container is shown. The comment and reply containers and the
                // show-more link are hidden, so one inflated layout can serve all three row kinds.
                viewHolder.clDetailsView.visibility = View.VISIBLE
                viewHolder.clCommentView.visibility = View.GONE
                viewHolder.clReplyView.visibility = View.GONE
                viewHolder.llShowmore.visibility = View.GONE
                viewHolder.tvUserName.text = communityThread.sUsername
                viewHolder.tvLikeCount.text = communityThread.nLikeCount.toString()
                viewHolder.tvCommentCount.text = communityThread.nCommentCount.toString()
                // nStatus equal to 0 is the only state drawn as liked, with the accent color and
                // the active icon. A null or any other value is drawn as not liked. The comment
                // and reply branches and setLike use the same test.
                if (communityThread.nStatus == null || communityThread.nStatus != 0) {
                    viewHolder.tvLikeCount.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.colorblack_overlay40
                        )
                    )
                    viewHolder.ivLike.setImageResource(R.drawable.ic_like)
                } else {
                    viewHolder.tvLikeCount.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.colorAccent
                        )
                    )
                    viewHolder.ivLike.setImageResource(R.drawable.ic_like_active)
                }
                
                // A null or empty timestamp shows "Just Now". The inner isNotEmpty check is always
                // true here, because the outer test has already excluded empty strings.
                if (!communityThread.sCreatedAt.isNullOrEmpty()) {
                    if (communityThread.sCreatedAt!!.isNotEmpty()) {
                        // The date and time parts are split at "T" and joined with a space to fit
                        // the "yyyy-MM-dd HH:mm:ss" pattern read as UTC. SimpleDateFormat.parse
                        // reads only the leading part that matches, so text after the seconds,
                        // such as a fraction or a zone letter, is ignored. A value with no "T" has
                        // no second element, and indexing it throws.
                        var dateSplitArray = communityThread.sCreatedAt?.split("T")
                        var formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        formatter.timeZone = TimeZone.getTimeZone("UTC")
                        // getTimeAgo gets the parsed instant and the current time, both in epoch
                        // milliseconds, and its returned text is shown as it is.
                        var date = formatter.parse(dateSplitArray!![0] + " " + dateSplitArray!![1])
                        var currentDate = Calendar.getInstance().time
                        var timeAgo = DateDifferenceUtil.getTimeAgo(date.time,
                            currentDate.time)
                        viewHolder.tvCreatedAt.text = timeAgo
                    }
                }
                else
                    viewHolder.tvCreatedAt.text = "Just Now"
                
                // With a file name, Glide loads it as a URI and falls back to the default avatar
                // on error. With none, it loads the default avatar directly. In both cases the
                // image is center-cropped, and a request at 0.1 of the full size is shown first as
                // a thumbnail.
                if (communityThread.sAvatarFileName != null) {
                    Glide
                        .with(mContext!!)
                        .load(Uri.parse(communityThread.sAvatarFileName))
                        .error(Glide.with(mContext).load(drawable))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .apply(RequestOptions.centerCropTransform())
                        .thumbnail(0.1f)
                        .into(viewHolder.ivProfilePic)
                }
                else {
                    Glide
                        .with(mContext!!)
                        .load(drawable)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .apply(RequestOptions.centerCropTransform())
                        .thumbnail(0.1f)
                        .into(viewHolder.ivProfilePic)
                }
                // Each image view that gets new content replays the slow fade-in from setAnimation
                // on every bind, including rebinds of the same position.
                setAnimation(viewHolder.ivProfilePic)
                // The badge is shown only when a badge URL exists. Otherwise it is set to GONE, so
                // a badge from an earlier bind of this holder does not stay visible.
                if (communityThread.sSubscriberBadgeImageURL != null) {
                    Glide
                        .with(mContext!!)
                        .load(Uri.parse(communityThread.sSubscriberBadgeImageURL))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .apply(RequestOptions.centerCropTransform())
                        .thumbnail(0.1f)
                        .into(viewHolder.ivSubscriberbadge)
                    viewHolder.ivSubscriberbadge.visibility = View.VISIBLE
                    setAnimation(viewHolder.ivSubscriberbadge)
                }
                else {
                    viewHolder.ivSubscriberbadge.visibility = View.GONE
                }
                // A poll hides the text-post container and shows the poll container. The two
                // containers are never both visible for one heading.
                if (communityThread.poll != null) {
                    var poll = communityThread.poll!!
                    viewHolder.clCommunityThread.visibility = View.GONE
                    viewHolder.clCommunityPoll.visibility = View.VISIBLE
                    // nVote equal to 0 means the user has not voted yet. The overlay, ticks,
                    // percent bars and labels are hidden, so the two images stay tappable for
                    // voting through the holder's image click listeners.
                    if (poll.nVote == 0) {
                        viewHolder.vClickOverlay.visibility = View.GONE
                        viewHolder.ivFirstTick.visibility = View.GONE
                        viewHolder.ivSecondTick.visibility = View.GONE
                        viewHolder.tvFirstImagePercent.visibility = View.GONE
                        viewHolder.vFirstImagePercent.visibility = View.GONE
                        viewHolder.tvSecondImagePercent.visibility = View.GONE
                        viewHolder.vSecondImagePercent.visibility = View.GONE
                    }
                    else {
                        // Any nonzero nVote shows the results. The ticks are hidden first, and
                        // setAlreadyPollView then shows the tick for vote 1 or 2, sizes the bars
                        // and fills the percent labels.
                        viewHolder.vClickOverlay.visibility = View.VISIBLE
                        viewHolder.ivFirstTick.visibility = View.GONE
                        viewHolder.ivSecondTick.visibility = View.GONE
                        viewHolder.tvFirstImagePercent.visibility = View.VISIBLE
                        viewHolder.vFirstImagePercent.visibility = View.VISIBLE
                        viewHolder.tvSecondImagePercent.visibility = View.VISIBLE
                        viewHolder.vSecondImagePercent.visibility = View.VISIBLE
                        // All result views are passed explicitly, so the same drawing routine
                        // works on whatever holder is being bound.
                        setAlreadyPollView(viewHolder.vClickOverlay, viewHolder.ivFirstTick, viewHolder.ivSecondTick, viewHolder.vFirstImagePercent, viewHolder.vSecondImagePercent, viewHolder.tvFirstImagePercent, viewHolder.tvSecondImagePercent, poll)
                    }
                    viewHolder.tvPollQuestion.text = poll.sPollBody
                    // Both poll images are shown only when each option has a full or compressed
                    // URL. Otherwise neither image is shown.
                    if ((poll.sFirstImageURL != null || poll.sCompressedFirstImageURL != null) &&
                        (poll.sSecondImageURL != null || poll.sCompressedSecondImageURL != null)) {
                        // Each option prefers its full URL and falls back to the compressed one.
                        // The condition above ensures at least one of the two is non-null for each
                        // option.
                        viewHolder.ivFirstImage.visibility = View.VISIBLE
                        viewHolder.ivSecondImage.visibility = View.VISIBLE
                        Glide
                            .with(mContext!!)
                            .load(Uri.parse(if(poll.sFirstImageURL != null) poll.sFirstImageURL else poll.sCompressedFirstImageURL))
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                            .into(viewHolder.ivFirstImage)
                        setAnimation(viewHolder.ivFirstImage)
                        Glide
                            .with(mContext!!)
                            .load(Uri.parse(if(poll.sSecondImageURL != null) poll.sSecondImageURL else poll.sCompressedSecondImageURL))
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                            .into(viewHolder.ivSecondImage)
                        setAnimation(viewHolder.ivSecondImage)
                    }
                    else {
                        viewHolder.ivFirstImage.visibility = View.GONE
                        viewHolder.ivSecondImage.visibility = View.GONE
                    }
                }
                else {
                    // Text-post heading: the image is shown when either URL exists, and the body
                    // is shown only when it holds visible text.
                    viewHolder.clCommunityThread.visibility = View.VISIBLE
                    viewHolder.clCommunityPoll.visibility = View.GONE
                    if (communityThread.sCompressedCommunityThreadImageUrl != null || communityThread.sCommunityThreadImageUrl != null) {
                        viewHolder.ivThreadImage.visibility = View.VISIBLE

                        // The full image URL wins over the compressed one, and it also decides
                        // whether the GIF height applies.
                        val threadImageUrl = if (communityThread.sCommunityThreadImageUrl != null) communityThread.sCommunityThreadImageUrl else communityThread.sCompressedCommunityThreadImageUrl
                        if (threadImageUrl != null) {
                            // The extension test is case-sensitive except for these two spellings.
                            // A GIF gets a fixed override height of 500 pixels, and any other
                            // image gets a square box the width of the screen. For example, with
                            // width 1080 a JPEG is requested at 1080 by 1080, and a GIF at 1080 by
                            // 500.
                            if (threadImageUrl.endsWith("gif") || threadImageUrl.endsWith("GIF")) {
                                height = 500
                            }
                            else {
                                height = width
                            }
                        }
                        // override asks Glide to decode to this width and height, which uses the
                        // shared height just set above.
                        Glide
                            .with(mContext!!)
                            .load(Uri.parse(if(communityThread.sCommunityThreadImageUrl != null)  communityThread.sCommunityThreadImageUrl else communityThread.sCompressedCommunityThreadImageUrl))
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                            .apply(RequestOptions().override(width, height))
                            .into(viewHolder.ivThreadImage)
                        setAnimation(viewHolder.ivThreadImage)
                    }
                    else {
                        viewHolder.ivThreadImage.visibility = View.GONE
                    }
                    // A null, empty or whitespace-only body hides the text view instead of showing
                    // a blank line.
                    if (communityThread.sThreadBody != null && !communityThread.sThreadBody!!.isBlank()) {
                        viewHolder.tvThreadBody.text = communityThread.sThreadBody
                        viewHolder.tvThreadBody.visibility = View.VISIBLE
                    }
                    else {
                        viewHolder.tvThreadBody.visibility = View.GONE
                    }
                }
            }
        }
        else if(communityThreadsDetailModel.isChild) {
            // Child branch: draws a reply, with the same like, time, avatar and badge handling as
            // the heading but using the reply views.
            var communityThreadComments = communityThreadsDetailModel.communityThreadComments
            if (communityThreadComments != null) {
                viewHolder.clDetailsView.visibility = View.GONE
                viewHolder.clCommentView.visibility = View.GONE
                viewHolder.clReplyView.visibility = View.VISIBLE
                // The show-more link appears only on reply rows, and only when the model enables
                // it. The other two branches always hide it.
                if (communityThreadsDetailModel.isShowMoreEnabled)
                    viewHolder.llShowmore.visibility = View.VISIBLE
                else
                    viewHolder.llShowmore.visibility = View.GONE
                viewHolder.tvReplyUserName.text = communityThreadComments.sUsername
                viewHolder.tvReplyLikeCount.text = communityThreadComments.nLikeCount.toString()
                // Same liked test as the heading: only nStatus 0 uses the accent color and the
                // active icon.
                if (communityThreadComments.nStatus == null || communityThreadComments.nStatus != 0) {
                    viewHolder.tvReplyLikeCount.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.colorblack_overlay40
                        )
                    )
                    viewHolder.ivReplyLike.setImageResource(R.drawable.ic_like)
                } else {
                    viewHolder.tvReplyLikeCount.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.colorAccent
                        )
                    )
                    viewHolder.ivReplyLike.setImageResource(R.drawable.ic_like_active)
                }
                
                // The reply body uses isBlank, so a body made only of spaces is hidden. The
                // top-level comment branch below tests length only, so it shows such a body.
                if (communityThreadComments.sMessageBody != null && !communityThreadComments.sMessageBody!!.isBlank()) {
                    viewHolder.tvReplyThreadBody.text = communityThreadComments.sMessageBody
                    viewHolder.tvReplyThreadBody.visibility = View.VISIBLE
                }
                else {
                    viewHolder.tvReplyThreadBody.visibility = View.GONE
                }
                // Unlike the heading, only null shows "Just Now" here. An empty string skips both
                // branches and leaves the time text as it was last bound.
                if (communityThreadComments.sCreatedAt != null) {
                    if (communityThreadComments.sCreatedAt!!.isNotEmpty()) {
                        var dateSplitArray = communityThreadComments.sCreatedAt?.split("T")
                        var formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        formatter.timeZone = TimeZone.getTimeZone("UTC")
                        var date = formatter.parse(dateSplitArray!![0] + " " + dateSplitArray!![1])
                        var currentDate = Calendar.getInstance().time
                        var timeAgo = DateDifferenceUtil.getTimeAgo(date.time,
                            currentDate.time)
                        viewHolder.tvReplyCreatedAt.text = timeAgo
                    }
                }
                else
                    viewHolder.tvReplyCreatedAt.text = "Just Now"
    
                // Reply avatars follow the same load-or-default rule as the heading, using the
                // reply image view.
                if (communityThreadComments.sAvatarFileName != null) {
                    Glide
                        .with(mContext!!)
                        .load(Uri.parse(communityThreadComments.sAvatarFileName))
                        .error(Glide.with(mContext).load(drawable))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .apply(RequestOptions.centerCropTransform())
                        .thumbnail(0.1f)
                        .into(viewHolder.ivReplyProfilePic)
                } else {
                    Glide
                        .with(mContext!!)
                        .load(drawable)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .apply(RequestOptions.centerCropTransform())
                        .thumbnail(0.1f)
                        .into(viewHolder.ivReplyProfilePic)
                }
                setAnimation(viewHolder.ivReplyProfilePic)

                if (communityThreadComments.sSubscriberBadgeImageURL != null) {
                    Glide
                        .with(mContext!!)
                        .load(Uri.parse(communityThreadComments.sSubscriberBadgeImageURL))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .apply(RequestOptions.centerCropTransform())
                        .thumbnail(0.1f)
                        .into(viewHolder.ivReplySubscriberbadge)
                    viewHolder.ivReplySubscriberbadge.visibility = View.VISIBLE
                    setAnimation(viewHolder.ivReplySubscriberbadge)
                }
                else {
                    viewHolder.ivReplySubscriberbadge.visibility = View.GONE
                }
                
                // Reply images use GIF height 400 and, for other images, the screen width minus
                // 90. For example, with width 1080 a PNG is requested at 1080 by 990.
                if (communityThreadComments.sMessageImageUrl != null) {
                    viewHolder.ivReplyThreadImage.visibility = View.VISIBLE
                    // The !! after each safe call cannot fail, since the URL was checked non-null
                    // just above.
                    if (communityThreadComments.sMessageImageUrl?.endsWith("gif")!! || communityThreadComments.sMessageImageUrl?.endsWith("GIF")!!) {
                         height = 400
                    }
                    else {
                      height = width - 90
                    }
                    // Reply images keep AUTOMATIC disk caching, like the heading images.
                    Glide
                        .with(mContext!!)
                        .load(Uri.parse(if(communityThreadComments.sMessageImageUrl != null) communityThreadComments.sMessageImageUrl else ""))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .apply(RequestOptions().override(width, height))
                        .into(viewHolder.ivReplyThreadImage)
                    setAnimation(viewHolder.ivReplyThreadImage)
                }
                else {
                    viewHolder.ivReplyThreadImage.visibility = View.GONE
                }
            }
        }
        else {
            // Fallback branch: any row that is neither heading nor child is drawn as a top-level
            // comment in the comment container.
            var communityThreadComments = communityThreadsDetailModel.communityThreadComments
            if (communityThreadComments != null) {
                viewHolder.clDetailsView.visibility = View.GONE
                viewHolder.clCommentView.visibility = View.VISIBLE
                viewHolder.clReplyView.visibility = View.GONE
                viewHolder.llShowmore.visibility = View.GONE
                viewHolder.tvCommentUserName.text = communityThreadComments.sUsername
                viewHolder.tvCommentLikeCount.text = communityThreadComments.nLikeCount.toString()
                if (communityThreadComments.nStatus == null || communityThreadComments.nStatus != 0) {
                    viewHolder.tvCommentLikeCount.setTextColor(ContextCompat.getColor(mContext, R.color.colorblack_overlay40)
                    )
                    viewHolder.ivCommentLike.setImageResource(R.drawable.ic_like)
                }
                else {
                    viewHolder.tvCommentLikeCount.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                    viewHolder.ivCommentLike.setImageResource(R.drawable.ic_like_active)
                }
                
                // Only null or zero length hides the body. Whitespace-only text is still shown.
                if (communityThreadComments.sMessageBody != null && communityThreadComments.sMessageBody!!.length > 0) {
                    viewHolder.tvCommentThreadBody.text = communityThreadComments.sMessageBody
                    viewHolder.tvCommentThreadBody.visibility = View.VISIBLE
                }
                else {
                    viewHolder.tvCommentThreadBody.visibility = View.GONE
                }
                
                // As in the reply branch, an empty timestamp leaves the time text unchanged, and
                // only null shows "Just Now".
                if (communityThreadComments.sCreatedAt != null) {
                    if (communityThreadComments.sCreatedAt!!.isNotEmpty()) {
                        var dateSplitArray = communityThreadComments.sCreatedAt?.split("T")
                        var formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        formatter.timeZone = TimeZone.getTimeZone("UTC")
                        var date = formatter.parse(dateSplitArray!![0] + " " + dateSplitArray!![1])
                        var currentDate = Calendar.getInstance().time
                        var timeAgo = DateDifferenceUtil.getTimeAgo(date.time,
                            currentDate.time)
                        viewHolder.tvCommentCreatedAt.text = timeAgo
                    }
                }
                else
                    viewHolder.tvCommentCreatedAt.text = "Just Now"
    
                if (communityThreadComments.sAvatarFileName != null) {
                    Glide
                        .with(mContext!!)
                        .load(Uri.parse(communityThreadComments.sAvatarFileName))
                        .error(Glide.with(mContext).load(drawable))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .apply(RequestOptions.centerCropTransform())
                        .thumbnail(0.1f)
                        .into(viewHolder.ivCommentProfilePic)
                } else {
                    Glide
                        .with(mContext!!)
                        .load(drawable)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .apply(RequestOptions.centerCropTransform())
                        .thumbnail(0.1f)
                        .into(viewHolder.ivCommentProfilePic)
                }
                setAnimation(viewHolder.ivCommentProfilePic)
                if (communityThreadComments.sSubscriberBadgeImageURL != null) {
                    Glide
                        .with(mContext!!)
                        .load(Uri.parse(communityThreadComments.sSubscriberBadgeImageURL))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .apply(RequestOptions.centerCropTransform())
                        .thumbnail(0.1f)
                        .into(viewHolder.ivCommentSubscriberbadge)
                    viewHolder.ivCommentSubscriberbadge.visibility = View.VISIBLE
                    setAnimation(viewHolder.ivCommentSubscriberbadge)
                }
                else {
                    viewHolder.ivCommentSubscriberbadge.visibility = View.GONE
                }
                // Comment images use GIF height 400 and, for other images, the screen width minus
                // 50. With width 1080 that is 1080 by 1030.
                if (communityThreadComments.sMessageImageUrl != null) {
                    viewHolder.ivCommentThreadImage.visibility = View.VISIBLE
                    if (communityThreadComments.sMessageImageUrl?.endsWith("gif")!! || communityThreadComments.sMessageImageUrl?.endsWith("GIF")!!) {
                        height = 400
                    }
                    else {
                        height = width - 50
                    }
                    // This is the one request that uses DiskCacheStrategy.NONE, so comment images
                    // are fetched again rather than read from Glide's disk cache.
                    Glide
                        .with(mContext!!)
                        .load(Uri.parse(if(communityThreadComments.sMessageImageUrl != null) communityThreadComments.sMessageImageUrl else ""))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .apply(RequestOptions().override(width, height))
                        .into(viewHolder.ivCommentThreadImage)
                    setAnimation(viewHolder.ivCommentThreadImage)
                }
                else {
                    viewHolder.ivCommentThreadImage.visibility = View.GONE
                }
            }
        }
    }
    
    // The animation is loaded again for every call, so each view gets its own instance, and
    // startAnimation restarts it from the beginning.
    fun setAnimation(viewToAnimate: View) {
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.slow_fade_in)
        viewToAnimate.startAnimation(animation)
    }
    
    // The list reference itself is replaced, and the whole adapter is refreshed. There is no
    // diffing, so every visible row is rebound.
    fun addList(communityThreadDetailModelList: MutableList<CommunityThreadsDetailModel>) {
        this.communityThreadDetailModelList = communityThreadDetailModelList
        this.notifyDataSetChanged()
    }
    
    // Replaces one element in place without notifying the adapter. The row shows the new model
    // only when it is next bound. An index outside the list throws from set.
    fun setUpdatedData(communityThreadsDetailModel: CommunityThreadsDetailModel,
                       selectedItemPosition: Int) {
        communityThreadDetailModelList.set(selectedItemPosition, communityThreadsDetailModel)
    }
    
    // Looks up every view of all three row kinds once, whatever the row's kind, and sets click
    // handlers that read the model from the mutable communityThreadsDetailModel property.
    // onBindViewHolder sets that property, so a tap always acts on the model last bound to this
    // holder.
    inner class ViewHolder(v: View,
                           val onProfilePicClickListener: (
                           communityThreadsDetailModel: CommunityThreadsDetailModel,
                           isRepliedComment: Boolean) -> Unit,
                           val onShowMoreClickListener: (
                           visibility: Int,
                           visibleItemCount: Int,
                           commentId: Int) -> Unit,
                           val onMoreOptionClickListener: (
                           communityThreadDetailModel: CommunityThreadsDetailModel,
                           moreoptionView: ImageView) -> Unit,
                           val onLikeClickListener: (
                           communityThreadsDetailModel: CommunityThreadsDetailModel,
                           isRepliedComment: Int) -> Unit,
                           val onReplyClickListener: (
                           communityThreadsDetailModel: CommunityThreadsDetailModel,
                           position: Int) -> Unit,
                           val onCommunityPollClick: (ivFirstTickImage: ImageView,
                                                      ivSecondTickImage: ImageView,
                                                      vFirstImagePercent: View,
                                                      vSecondImagePercent: View,
                                                      tvFirstImagePercent: TextView,
                                                      tvSecondImagePercent: TextView,
                                                      pollResult: Int,
                                                      communityThread: CommunityThread) -> Unit,
                           var communityThreadsDetailModel: CommunityThreadsDetailModel? = null): RecyclerView.ViewHolder(v) {

        // These views belong to the heading container: avatar, badge, like count and icon, comment
        // count, name, image, body, time and the more-options button.
        val ivProfilePic: ImageView = v.findViewById(R.id.iv_profilePic)
        val ivSubscriberbadge: ImageView = v.findViewById(R.id.iv_subscriberbadge)
        val tvLikeCount: TextView = v.findViewById(R.id.tv_likeCount)
        val ivLike: ImageView = v.findViewById(R.id.iv_like)
        val tvCommentCount: TextView = v.findViewById(R.id.tv_commentCount)
        val tvUserName: TextView = v.findViewById(R.id.tv_username)
        val ivThreadImage: ImageView = v.findViewById(R.id.iv_threadImage)
        val tvThreadBody: TextView = v.findViewById(R.id.tv_threadBody)
        val tvCreatedAt: TextView = v.findViewById(R.id.tv_createdAt)
        val ivMoreOption: ImageView = v.findViewById(R.id.iv_moreoption)
    
        //comment view
        val ivCommentProfilePic: ImageView = v.findViewById(R.id.iv_comment_profilePic)
        val ivCommentSubscriberbadge: ImageView = v.findViewById(R.id.iv_comment_subscriberbadge)
        val tvCommentLikeCount: TextView = v.findViewById(R.id.tv_comment_likeCount)
        val ivCommentLike: ImageView = v.findViewById(R.id.iv_comment_like)
        val tvCommentUserName: TextView = v.findViewById(R.id.tv_comment_username)
        val ivCommentThreadImage: ImageView = v.findViewById(R.id.iv_comment_threadImage)
        val tvCommentThreadBody: TextView = v.findViewById(R.id.tv_comment_threadBody)
        val tvCommentCreatedAt: TextView = v.findViewById(R.id.tv_comment_createdAt)
        val ivCommentMoreOption: ImageView = v.findViewById(R.id.iv_commentmoreoption)
        
        //reply view
        val ivReplyProfilePic: ImageView = v.findViewById(R.id.iv_reply_profilePic)
        val ivReplySubscriberbadge: ImageView = v.findViewById(R.id.iv_reply_subscriberbadge)
        val tvReplyLikeCount: TextView = v.findViewById(R.id.tv_reply_likeCount)
        val ivReplyLike: ImageView = v.findViewById(R.id.iv_reply_like)
        val tvReplyUserName: TextView = v.findViewById(R.id.tv_reply_username)
        val ivReplyThreadImage: ImageView = v.findViewById(R.id.iv_reply_threadImage)
        val tvReplyThreadBody: TextView = v.findViewById(R.id.tv_reply_threadBody)
        val tvReplyCreatedAt: TextView = v.findViewById(R.id.tv_reply_createdAt)
        val ivReplyMoreOption: ImageView = v.findViewById(R.id.iv_replymoreoption)
    
        // These are the clickable groups for likes and replies, plus the show-more link and the
        // containers that onBindViewHolder shows or hides for each row kind.
        val llLikes: LinearLayout = v.findViewById(R.id.ll_likes)
        val llCommentLike: LinearLayout = v.findViewById(R.id.ll_comment_likes)
        val llReplyLike: LinearLayout = v.findViewById(R.id.ll_reply_likes)
        val llCommentReply: LinearLayout = v.findViewById(R.id.ll_comment_reply)
        val llChildReply: LinearLayout = v.findViewById(R.id.ll_child_reply)
        val llShowmore: LinearLayout = v.findViewById(R.id.ll_showmore)
        val clReplyView: ConstraintLayout = v.findViewById(R.id.cl_reply_view)
        val clCommentView: ConstraintLayout = v.findViewById(R.id.cl_comment_view)
        val clDetailsView: ConstraintLayout = v.findViewById(R.id.cl_details_view)
        val clCommunityThread: ConstraintLayout = v.findViewById(R.id.cl_communitythread)
        val clCommunityPoll: ConstraintLayout = v.findViewById(R.id.cl_communitypoll)
        
        val tvPollQuestion: TextView = v.findViewById(R.id.tv_pollquestion)
        val ivFirstImage: ImageView = v.findViewById(R.id.iv_firstimage)
        val ivSecondImage: ImageView = v.findViewById(R.id.iv_secondimage)
        val vClickOverlay: View = v.findViewById(R.id.v_clickoverlay)
        val ivFirstTick: ImageView = v.findViewById(R.id.iv_firsttick)
        val ivSecondTick: ImageView = v.findViewById(R.id.iv_secondtick)
        
        val tvFirstImagePercent: TextView = v.findViewById(R.id.tv_firstimagepercent)
        val vFirstImagePercent: View = v.findViewById(R.id.v_firstimagepercent)
        val tvSecondImagePercent: TextView = v.findViewById(R.id.tv_secondimagepercent)
        val vSecondImagePercent: View = v.findViewById(R.id.v_secondimagepercent)
        // Gives code that holds only the holder, such as the listener built from this holder, a
        // way to reach the enclosing adapter.
        val adapter get() = this@CommunityThreadsDetailsRecyclerAdapter
        
        // Listeners are set once per holder and survive rebinds, because they read the current
        // model when tapped instead of capturing it here.
        init {
            // The heading and comment avatars report false, and the reply avatar reports true, in
            // the Boolean passed to the profile-picture callback.
            ivProfilePic.setOnClickListener {
                onProfilePicClickListener(communityThreadsDetailModel!!, false)
            }
            ivCommentProfilePic.setOnClickListener {
                onProfilePicClickListener(communityThreadsDetailModel!!, false)
            }
            ivReplyProfilePic.setOnClickListener {
                onProfilePicClickListener(communityThreadsDetailModel!!, true)
            }
            ivMoreOption.setOnClickListener {
                onMoreOptionClickListener(communityThreadsDetailModel!!, ivMoreOption)
            }
            ivCommentMoreOption.setOnClickListener {
                onMoreOptionClickListener(communityThreadsDetailModel!!, ivCommentMoreOption)
            }
            ivReplyMoreOption.setOnClickListener {
                onMoreOptionClickListener(communityThreadsDetailModel!!, ivReplyMoreOption)
            }
            // The show-more link gets a listener object built around this holder instead of a
            // lambda.
            llShowmore.setOnClickListener(ShowMoreClickListener(this))
            // The second argument is the like count shown now, parsed from the TextView. If that
            // text is not a plain integer, toInt throws NumberFormatException.
            llLikes.setOnClickListener {
                onLikeClickListener(communityThreadsDetailModel!!,
                    tvLikeCount.text.toString().toInt())
            }
            llCommentLike.setOnClickListener {
                onLikeClickListener(communityThreadsDetailModel!!,
                    tvCommentLikeCount.text.toString().toInt())
            }
            llReplyLike.setOnClickListener {
                onLikeClickListener(communityThreadsDetailModel!!,
                    tvReplyLikeCount.text.toString().toInt())
            }
            // layoutPosition is the holder's position in the last layout pass, so it can differ
            // from the adapter position while updates are still pending.
            llCommentReply.setOnClickListener {
                onReplyClickListener(communityThreadsDetailModel!!, layoutPosition)
            }
            llChildReply.setOnClickListener {
                onReplyClickListener(communityThreadsDetailModel!!, layoutPosition)
            }
            
            // A tap on an image votes for option 1 or 2. The tick, bar and label views go to the
            // callback so it can draw the result on this row at once. communityThread!! throws for
            // a row without a thread.
            ivFirstImage.setOnClickListener {
                onCommunityPollClick(ivFirstTick, ivSecondTick, vFirstImagePercent, vSecondImagePercent,
                    tvFirstImagePercent, tvSecondImagePercent, 1, communityThreadsDetailModel!!.communityThread!!)
            }
            
            ivSecondImage.setOnClickListener {
                onCommunityPollClick(ivFirstTick, ivSecondTick, vFirstImagePercent, vSecondImagePercent,
                    tvFirstImagePercent, tvSecondImagePercent, 2, communityThreadsDetailModel!!.communityThread!!)
            }
        }
    }
    
    // Draws an existing vote. Each option's percentage becomes a label and a bar whose height is
    // that share of the pixel value MiscUtils.dpToPx returns for 190. The chosen option gets the
    // tick, and the option with the larger bar gets the up checkmark and the highlighted
    // background.
    private fun setAlreadyPollView(vClickOverlay: View, ivFirstTickImage: ImageView, ivSecondTickImage: ImageView,
                                     vFirstImagePercent: View, vSecondImagePercent: View, tvFirstImagePercent: TextView, tvSecondImagePercent: TextView, pollResult : CommunityPoll) {
        vClickOverlay.visibility = View.VISIBLE
        var firstImagePercent = pollResult.nFirstImagePercentage
        var secondImagePercent = pollResult.nSecondImagePercentage
        // In "%d%%" the doubled percent sign is a literal "%". A percentage of 60 becomes "60%".
        tvFirstImagePercent.text = "%d%%".format(firstImagePercent)
        tvSecondImagePercent.text = "%d%%".format(secondImagePercent)
        // For example, if this returns 570, then 60% and 40% give bar heights of 342.0 and 228.0
        // pixels, the first bar is larger, and it gets the up checkmark and the red-ish
        // background.
        var pixelsEqualto190Dp = MiscUtils.dpToPx(190)
        var percentHeightFirstImage = ((pixelsEqualto190Dp*(firstImagePercent.toDouble()/100.0)))
        var percentHeightSecondImage = ((pixelsEqualto190Dp*(secondImagePercent.toDouble()/100.0)))
        
        // For a vote on option 1, only its tick is shown. Both tick images are still set, so the
        // checkmarks show which side leads. On a tie, option 1 gets the up mark and the red-ish
        // bar.
        if(pollResult.nVote == 1) {
            ivFirstTickImage.visibility = View.VISIBLE
            ivSecondTickImage.visibility = View.GONE
            
            if(percentHeightFirstImage > percentHeightSecondImage) {
                ivFirstTickImage.setImageResource(R.drawable.ic_uppollcheckmark)
                ivSecondTickImage.setImageResource(R.drawable.ic_downpollcheckmark)
                vFirstImagePercent.background = ContextCompat.getDrawable(mContext!!, R.drawable.top_round_redish_shape)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext!!, R.drawable.top_round_corner_white)
            }
            else if(percentHeightFirstImage < percentHeightSecondImage){
                ivFirstTickImage.setImageResource(R.drawable.ic_downpollcheckmark)
                ivSecondTickImage.setImageResource(R.drawable.ic_uppollcheckmark)
                vFirstImagePercent.background = ContextCompat.getDrawable(mContext!!, R.drawable.top_round_corner_white)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext!!, R.drawable.top_round_redish_shape)
            }
            else {
                // On a tie, only the first tick's image is set. The second tick keeps its earlier
                // drawable but is GONE here anyway.
                ivFirstTickImage.setImageResource(R.drawable.ic_uppollcheckmark)
                vFirstImagePercent.background = ContextCompat.getDrawable(mContext!!, R.drawable.top_round_redish_shape)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext!!, R.drawable.top_round_corner_white)
            }
        }
        else if(pollResult.nVote == 2) {
            // For a vote on option 2, the same rules apply mirrored. On a tie, option 2 gets the
            // up mark and the red-ish bar, because it is the chosen one.
            ivFirstTickImage.visibility = View.GONE
            ivSecondTickImage.visibility = View.VISIBLE
            
            if(percentHeightFirstImage > percentHeightSecondImage) {
                ivFirstTickImage.setImageResource(R.drawable.ic_uppollcheckmark)
                ivSecondTickImage.setImageResource(R.drawable.ic_downpollcheckmark)
                vFirstImagePercent.background = ContextCompat.getDrawable(mContext!!, R.drawable.top_round_redish_shape)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext!!, R.drawable.top_round_corner_white)
            }
            else if(percentHeightFirstImage < percentHeightSecondImage){
                ivFirstTickImage.setImageResource(R.drawable.ic_downpollcheckmark)
                ivSecondTickImage.setImageResource(R.drawable.ic_uppollcheckmark)
                vFirstImagePercent.background = ContextCompat.getDrawable(mContext!!, R.drawable.top_round_corner_white)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext!!, R.drawable.top_round_redish_shape)
            }
            else {
                // On a tie, only the second tick's image changes, since the first tick is hidden
                // for this vote.
                ivSecondTickImage.setImageResource(R.drawable.ic_uppollcheckmark)
                vFirstImagePercent.background = ContextCompat.getDrawable(mContext!!, R.drawable.top_round_corner_white)
                vSecondImagePercent.background = ContextCompat.getDrawable(mContext!!, R.drawable.top_round_redish_shape)
            }
        }
        // A 0% option hides its bar instead of giving it zero height. Any other share sets the bar
        // height to the pixel value cut down to an integer, so 342.7 becomes 342.
        if(percentHeightFirstImage != 0.0) {
            var paramsFirstImage = vFirstImagePercent.getLayoutParams()
            paramsFirstImage.height = percentHeightFirstImage.toInt()
            vFirstImagePercent.setLayoutParams(paramsFirstImage)
            vFirstImagePercent.visibility = View.VISIBLE
        }
        else
            vFirstImagePercent.visibility = View.GONE
        
        // The same rule applies to the second bar. The two heights are worked out from separate
        // percentages, so they are not forced to add up to the full 190dp height.
        if(percentHeightSecondImage != 0.0) {
            var paramsSecondImage = vSecondImagePercent.getLayoutParams()
            paramsSecondImage.height = percentHeightSecondImage.toInt()
            vSecondImagePercent.setLayoutParams(paramsSecondImage)
            vSecondImagePercent.visibility = View.VISIBLE
        }
        else
            vSecondImagePercent.visibility = View.GONE
        
        tvFirstImagePercent.visibility = View.VISIBLE
        tvSecondImagePercent.visibility = View.VISIBLE
        
        // The two computed bar heights are written to the debug log under the onCommunityPollClick
        // tag.
        Log.d("onCommunityPollClick", "${percentHeightFirstImage} : ${percentHeightSecondImage}")
    }
    
    // Applies a like or unlike to the thread object and repaints the given count and icon. liked 0
    // means like, and any other value means unlike. A request that matches the current state
    // changes nothing, so repeated taps cannot count twice. Its colors come from the context
    // UnlockedApplication reports as current, not from mContext.
    fun setLike(communityThread: CommunityThread, liked: Int, tvLikeCount: TextView,
                ivLike: ImageView) {
        var initialLikes = communityThread.nLikeCount
        // Liking from a not-liked state (nStatus null or nonzero) adds one, sets nStatus to 0 and
        // sets sActivityType to 1. For example, 5 likes with status null becomes 6 likes with
        // status 0.
        if (liked == 0) {
            if (communityThread.nStatus == null || communityThread.nStatus != 0) {
                communityThread.nLikeCount = initialLikes + 1
                communityThread.nStatus = 0
                communityThread.sActivityType = 1
            }
        }
        else {
            
            // Unliking is done only when nStatus is exactly 0. It removes one like, sets nStatus
            // to 1 and sets sActivityType to 0, so 6 likes become 5.
            if (communityThread.nStatus != null && communityThread.nStatus == 0) {
                communityThread.nLikeCount = initialLikes - 1
                communityThread.nStatus = 1
                communityThread.sActivityType = 0
            }
        }
        // The views are always redrawn from the thread's state after the change, even when nothing
        // changed, so they match the model.
        tvLikeCount.text = communityThread.nLikeCount.toString()
        // Same liked test as in onBindViewHolder, so a later rebind draws this row the same way as
        // this direct update did.
        if (communityThread.nStatus == null || communityThread.nStatus != 0) {
            tvLikeCount.setTextColor(ContextCompat.getColor(UnlockedApplication.instance.getCurrentContext(),
                R.color.colorblack_overlay40)
            )
            ivLike.setImageResource(R.drawable.ic_like)
        }
        else {
            tvLikeCount.setTextColor(ContextCompat.getColor(UnlockedApplication.instance.getCurrentContext(),
                R.color.colorAccent)
            )
            ivLike.setImageResource(R.drawable.ic_like_active)
        }
    }
}
