/*
 * Shows a list of followed users, with a name, an avatar, a featured badge, a subscriber badge and
 * an unfollow button on each row. The adapter reads rows from the public data list.
 * onBindViewHolder stores each model in its ViewHolder, whose click listeners pass that model and
 * the holder's current position to the two lambdas given at construction. Images are loaded
 * through Glide with automatic disk caching, and clearList empties data and redraws.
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
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.FollowerDetailModel

class FollowingListRecyclerAdapter(val mContext: Context,
                                   private val unfollowItemClick: (FollowerDetailModel, Int) -> Unit,
                                   private val profilePicClick: (FollowerDetailModel, Int) -> Unit)
    : RecyclerView.Adapter<FollowingListRecyclerAdapter.ViewHolder>() {

    /**
     * getItemCount and onBindViewHolder read this list directly, so a change made to it from
     * outside needs a RecyclerView notify call before the list shows it.
     */
    var data: MutableList<FollowerDetailModel> = mutableListOf()
    /**
     * Because getItemViewType returns the position, the second argument here is a view type equal
     * to the row index; it is not used, and every row inflates the same layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_followinglist, viewGroup, false)
        return ViewHolder(v, unfollowItemClick, profilePicClick)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        val obj = data[position]
        // The holder keeps the model so its click listeners can hand it back later.
        viewHolder.followerDetailModel = obj
        viewHolder.tvUserName.text = obj.sUserName

        // A load and the fade-in start only for a non-null, non-empty avatar; otherwise the image
        // view is left as it was.
        obj.sAvatarFileName?.let {
            if (it.isNotEmpty()) {

                val placeholderImg = ContextCompat.getDrawable(UnlockedApplication.instance.getCurrentContext(), R.drawable.avatar_default)

                // While loading, the animated loader placeholder is shown; if the load fails, a
                // second Glide request shows the default avatar drawable instead, and the result
                // is center-cropped.
                Glide.with(mContext)
                        .load(Uri.parse(it))
                        .error(Glide.with(UnlockedApplication.instance.getCurrentContext())
                                .load(placeholderImg))
                        .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .apply(RequestOptions.centerCropTransform())
                        .into(viewHolder.ivProfilePicMessage)
                setAnimation(viewHolder.ivProfilePicMessage)
            }
        }

        // Visibility is set in both branches, so a holder bound again never keeps the badge state
        // of an earlier bind.
        if (obj.bFeaturedBroadcaster)
            viewHolder.ivBadgeImage.visibility = View.VISIBLE
        else
            viewHolder.ivBadgeImage.visibility = View.GONE

        // Load image of Subscribe badge
        val subscriberBadgeUrl = obj.sSubscriberBadgeImageURL
        // isNullOrEmpty treats null and "" alike; the badge view is shown only when there is a URL
        // to load.
        if (!subscriberBadgeUrl.isNullOrEmpty()) {
            viewHolder.ivSubscriberBadgeImage.visibility = View.VISIBLE

            val requestOptions = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            Glide.with(mContext)
                    .load(Uri.parse(subscriberBadgeUrl.toString()))
                    .apply(requestOptions)
                    .into(viewHolder.ivSubscriberBadgeImage)
        } else {
            viewHolder.ivSubscriberBadgeImage.visibility = View.GONE
        }
    }

    /**
     * Looks up the row's views once and keeps the last bound model; the lambdas are the same ones
     * the adapter received.
     */
    class ViewHolder(v: View,
                     private val unfollowItemClick: (FollowerDetailModel, Int) -> Unit,
                     private val profilePicClick: (FollowerDetailModel, Int) -> Unit,
                     var followerDetailModel: FollowerDetailModel? = null)
        : RecyclerView.ViewHolder(v) {

        val ivProfilePicMessage: ImageView = v.findViewById(R.id.iv_profilepicmessage)
        val ivBadgeImage: ImageView = v.findViewById(R.id.iv_badgeimage)
        val ivSubscriberBadgeImage: ImageView = v.findViewById(R.id.iv_subscriberbadge)

        val tvUserName: TextView = v.findViewById(R.id.tv_username)
        val btnUnFollow: Button = v.findViewById(R.id.btn_unFollow)

        init {
            btnUnFollow.setOnClickListener {
                // A click before any bind finds no model and does nothing; adapterPosition is read
                // at click time, so it reflects the row's current place and is
                // RecyclerView.NO_POSITION when the holder has none.
                followerDetailModel?.let { unfollowItemClick(it, adapterPosition) }
            }
            ivProfilePicMessage.setOnClickListener {
                followerDetailModel?.let { profilePicClick(it, adapterPosition) }
            }
        }
    }

    /**
     * Plays slow_fade_in on the given view; onBindViewHolder calls it right after starting each
     * avatar load.
     */
    fun setAnimation(viewToAnimate: View) {
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.slow_fade_in)
        viewToAnimate.startAnimation(animation)
    }

    /**
     * Empties data and has RecyclerView rebind everything, leaving zero rows.
     */
    fun clearList() {
        data.clear()
        notifyDataSetChanged()
    }

    // Each position gets its own view type
    override fun getItemViewType(position: Int): Int {
        // With a distinct type for each row, RecyclerView reuses a holder only for the same
        // position.
        return position
    }
}
