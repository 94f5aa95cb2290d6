/*
 * Shows live sessions in a RecyclerView: each row gets the broadcaster's name, a status label
 * coloured from the session, an avatar and an optional badge loaded through Glide, and a fade-in.
 * Rows come from the list given to addList and are emptied by clearList, and both refresh the
 * whole view. Each ViewHolder keeps the model last bound to it, so its one click listener, set
 * when the holder is built, acts on the current row: other broadcasters' sessions go to the
 * constructor's callback, while the user's own opens the audience screen.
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
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.ui.activities.LiveSessionAudienceActivity
import com.valvolio.app.utils.PreferencesUtils

import org.jetbrains.anko.startActivity

class MainStageLiveSessionRecyclerAdapter(val mContext: Context, private val liveSessionItemClick: (LiveSessionModel) -> Unit) : RecyclerView.Adapter<MainStageLiveSessionRecyclerAdapter.ViewHolder>() {
    /**
     * addList replaces this with the caller's list object rather than a copy, so clearList also
     * empties that caller's list.
     */
    var adapterLiveSessionModelList : MutableList<LiveSessionModel> = ArrayList()
    private lateinit var liveItemColor : String

    companion object {
        private  var TAG = "UserProfileAdapter"
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view =  LayoutInflater.from(viewGroup.context).inflate(R.layout.home_livesession_item, viewGroup, false)
        return ViewHolder(view,liveSessionItemClick)
    }

    override fun getItemCount(): Int {
        return adapterLiveSessionModelList.size
    }

    override fun onBindViewHolder( viewHolder: ViewHolder, position: Int) {
        Log.d(TAG,"Element $position set.")

        val liveSessionModel = adapterLiveSessionModelList[position]
        viewHolder.liveSessionModel=liveSessionModel

        // Every bind restores full opacity, so a recycled row starts from the same state whatever
        // it showed before.
        viewHolder.ivProfilePic.alpha = 1f
        viewHolder.tvLiveStatus.alpha = 1f

        // Status 3 shows HANGOUT; any other status, say 1, shows LIVE.
        viewHolder.tvLiveStatus.text = if (liveSessionModel.sStatus==3) "HANGOUT" else "LIVE"

        // A missing colour falls back to the fixed red; a string that Color.parseColor can't read
        // makes it throw IllegalArgumentException.
        if (liveSessionModel.sColor != null) {
            liveItemColor = liveSessionModel.sColor!!
            setLiveItemColor(viewHolder.tvLiveStatus,liveItemColor)
        } else {
            setLiveItemColor(viewHolder.tvLiveStatus,"#e41b23")
        }

        viewHolder.tvUserName.text = liveSessionModel.sUserName.toString()

        // A null file name becomes an empty string so Uri.parse gets a non-null value.
        var avatarbitmapPath = liveSessionModel.sAvatarFileName
        if (avatarbitmapPath == null)
            avatarbitmapPath = ""
        val uri = Uri.parse(avatarbitmapPath)
        val error = ContextCompat.getDrawable(mContext,R.drawable.avatar_default)
        // Shows the loading gif while fetching, falls back to a second request for the default
        // avatar on failure, and loads a thumbnail at a tenth of the size first.
        Glide.with(mContext).load(uri)
                .error(Glide.with(mContext)
                        .load(error)).apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .apply(RequestOptions.centerCropTransform())
                .thumbnail(0.1f).into(viewHolder.ivProfilePic)
        viewHolder.ivProfilePic.clearColorFilter()

        // Both branches set the badge's visibility, since a recycled row may still carry the state
        // from an earlier session.
        liveSessionModel.sBadgeImageUrl.also {
            if (it != null) {
                setBadgeImage(viewHolder.ivBadgeImage, it)
            } else {
                viewHolder.ivBadgeImage.visibility = View.GONE
            }
        }

        // Runs on every bind, so rows fade in again whenever they are rebound while scrolling.
        setAnimation(viewHolder.itemView)

    }

    /**
     * liveSessionModel starts null and is set on each bind; the listener reads it at click time,
     * not at creation.
     */
    class ViewHolder(v: View,private val liveSessionItemClick: (LiveSessionModel) -> Unit,var liveSessionModel : LiveSessionModel? = null) : RecyclerView.ViewHolder(v) {
        val tvUserName = v.findViewById<TextView>(R.id.tv_username)
        val tvLiveStatus = v.findViewById<TextView>(R.id.tv_livestatus)
        val ivProfilePic = v.findViewById<ImageView>(R.id.iv_profilepic)
        val ivBadgeImage = v.findViewById<ImageView>(R.id.iv_badgeimage)

        init {
            v.setOnClickListener {
                // Clicks before the first bind, or while no user profile is stored, do nothing.
                liveSessionModel?.let {
                    var userProfile = PreferencesUtils.getUserProfile()
                    if (userProfile != null)
                    {
                        // The broadcaster opens their own session in the audience screen
                        if (userProfile!!.nBroadcasterID != it.nBroadcasterID)
                            liveSessionItemClick(it)
                        else
                            UnlockedApplication.instance.currentContext.startActivity<LiveSessionAudienceActivity>("Live_Video_Data"  to it)
                    }
                }
            }
        }

    }

    fun clearList() {
        adapterLiveSessionModelList.clear()
        notifyDataSetChanged()
    }

    fun addList(adapterLiveSessionModelList: MutableList<LiveSessionModel>)
    {
        this.adapterLiveSessionModelList = adapterLiveSessionModelList
        notifyDataSetChanged()
    }

    fun setAnimation(viewToAnimate: View) {
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in)
        viewToAnimate.startAnimation(animation)
    }

    fun setLiveItemColor(tvLiveStatus: TextView, liveItemColor: String) {
        tvLiveStatus.setBackgroundColor(Color.parseColor(liveItemColor))
    }

    /**
     * Uses the same request chain as the avatar, then makes the badge visible again in case an
     * earlier bind hid it.
     */
    fun setBadgeImage(ivBadgeImage : ImageView, badgeImageUrl : String) {
        val uri = Uri.parse(badgeImageUrl)
        val error = ContextCompat.getDrawable(mContext,R.drawable.avatar_default)
        Glide.with(mContext).load(uri)
                .error(Glide.with(mContext)
                        .load(error)).apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .apply(RequestOptions.centerCropTransform())
                .thumbnail(0.1f).into(ivBadgeImage)
        ivBadgeImage.clearColorFilter()
        ivBadgeImage.visibility = View.VISIBLE
    }

}
