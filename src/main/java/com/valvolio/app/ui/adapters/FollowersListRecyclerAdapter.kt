/*
 * Binds a list of follower rows that show an avatar, a user name, featured and subscriber badges,
 * and a follow or unfollow button. The caller fills or replaces data directly and empties it with
 * clearList. onBindViewHolder reads the model at each position and stores it on the ViewHolder.
 * Taps on the avatar and on either button are passed to the two constructor callbacks together
 * with the holder's current adapter position.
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
import com.valvolio.app.models.FollowersModel

class FollowersListRecyclerAdapter(val mContext: Context, private val unfollowClick: (FollowersModel, Int) -> Unit,
                                   private val profilePicClick: (FollowerDetailModel, Int) -> Unit)
    : RecyclerView.Adapter<FollowersListRecyclerAdapter.ViewHolder>() {

    /**
     * Rows are shown in list order; after assigning a new list or changing this one, the caller
     * must send a notify call, because within this class only clearList sends one itself.
     */
    var data: MutableList<FollowersModel> = ArrayList()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_followerslist, viewGroup, false)
        return ViewHolder(v, unfollowClick, profilePicClick)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.followersModel = data[position]
        // The name, avatar and badges are set only when the follower detail is present; without
        // it, these views keep whatever the layout or an earlier bind left in them.
        viewHolder.followersModel?.followerDetailModel?.let { followerDetailModel ->
            viewHolder.tvUserName.text = followerDetailModel.sUserName
            // An empty or null avatar name starts no image load at all, so the error fallback only
            // covers names that fail to load.
            if (!followerDetailModel.sAvatarFileName.isNullOrEmpty()) {
                val avatarDefault = ContextCompat.getDrawable(UnlockedApplication.instance.currentContext, R.drawable.avatar_default)
                Glide.with(mContext).load(Uri.parse(followerDetailModel.sAvatarFileName))
                        .error(Glide.with(UnlockedApplication.instance.currentContext).load(avatarDefault))
                        .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .apply(RequestOptions.centerCropTransform())
                        .into(viewHolder.ivProfilePicMessage)
                setAnimation(viewHolder.ivProfilePicMessage)
            }
            // Each branch sets visibility explicitly, so a reused row never keeps another
            // follower's badge state.
            if(followerDetailModel.bFeaturedBroadcaster){
                viewHolder.ivBadgeImage.visibility =View.VISIBLE
            }else{
                viewHolder.ivBadgeImage.visibility =View.GONE
            }

            val subscriberBadgeUrl = followerDetailModel.sSubscriberBadgeImageURL
            // The subscriber badge is shown and loaded only for a non-empty URL; otherwise it is
            // hidden with GONE so it takes no space.
            if (!subscriberBadgeUrl.isNullOrEmpty()) {
                viewHolder.ivSubscriberBadgeImage.visibility =View.VISIBLE
                val options = RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                Glide.with(mContext).load(Uri.parse(subscriberBadgeUrl.toString())).apply(options).into(viewHolder.ivSubscriberBadgeImage)
            } else {
                viewHolder.ivSubscriberBadgeImage.visibility =View.GONE
            }
        }

        // Exactly one of the two buttons is visible, chosen by isFollowing.
        if (data[position].isFollowing) {
            viewHolder.btnUnFollow.visibility = View.VISIBLE
            viewHolder.btnFollow.visibility = View.GONE

        } else {
            viewHolder.btnFollow.visibility = View.VISIBLE
            viewHolder.btnUnFollow.visibility = View.GONE
        }
    }

    fun setAnimation(viewToAnimate: View) {
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.slow_fade_in)
        viewToAnimate.startAnimation(animation)
    }
    fun clearList() {
                data.clear()
        notifyDataSetChanged()
    }

    /**
     * Because each position has its own view type, a holder is recycled only for the same
     * position, and every distinct position needs at least one new holder.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ViewHolder(v: View, private val unfollowClick: (FollowersModel, Int) -> Unit,
                                  private val profilePicClick: (FollowerDetailModel, Int) -> Unit,
                                  var followersModel: FollowersModel? = null)
        : RecyclerView.ViewHolder(v) {

        val ivProfilePicMessage: ImageView = v.findViewById<ImageView>(R.id.iv_profilepicmessage)
        val ivBadgeImage: ImageView = v.findViewById<ImageView>(R.id.iv_badgeimage)
        val ivSubscriberBadgeImage: ImageView = v.findViewById<ImageView>(R.id.iv_subscriberbadge)
        val tvUserName: TextView = v.findViewById<TextView>(R.id.tv_username)
        val btnUnFollow: Button = v.findViewById<Button>(R.id.btn_unFollow)
        val btnFollow: Button = v.findViewById<Button>(R.id.btn_follow)


        init {

            // adapterPosition can be RecyclerView.NO_POSITION if the row was removed before the
            // next layout pass, so the index passed on can be that value.
            ivProfilePicMessage.setOnClickListener {
                followersModel?.followerDetailModel?.let{profilePicClick(it, adapterPosition)}

            }
            btnUnFollow.setOnClickListener {
                followersModel?.let{unfollowClick(it, adapterPosition)}

            }
            // The follow button calls the same unfollowClick callback as the unfollow button, so
            // the receiver gets the same model and position from either button.
            btnFollow.setOnClickListener {
                followersModel?.let{unfollowClick(it, adapterPosition)}

            }
        }

    }
}
