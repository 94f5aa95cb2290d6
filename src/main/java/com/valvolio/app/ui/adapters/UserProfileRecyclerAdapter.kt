/*
 * Binds each UserProfile to a row with its user name and an avatar that Glide loads from
 * sAvatarFileName. The list is kept as given and only read, and each position indexes it directly.
 * The context passed in must be the hosting Activity, because a tap casts it to finish that
 * activity.
 */
package com.valvolio.app.ui.adapters

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.valvolio.app.R
import com.valvolio.app.models.UserProfile
import com.valvolio.app.utils.ActivityCodes
import com.valvolio.app.utils.PreferencesUtils

/**
 * Lists the profiles of one account. A tap saves that profile as the signed-in one and finishes
 * the hosting activity with GOTO_HOME_ACTIVITY (502), on which its starter goes on to the home
 * screen.
 */
class UserProfileRecyclerAdapter(
        val mContext: Context,
        private val userProfileList: List<UserProfile>
) : RecyclerView.Adapter<UserProfileRecyclerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // Inflating with the parent but with attachToRoot false gives the row the parent's layout
        // params, while RecyclerView adds the row itself.
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_multistream_requestuser, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val userProfile = userProfileList[position]
        viewHolder.tvUserName.text = userProfile.sUserName
        // A null avatar name becomes an empty Uri. If the load fails, the error request shows
        // avatar_default instead. gif_loader shows while loading, and the image is center-cropped
        // to fill the view.
        Glide.with(mContext)
                .load(Uri.parse(userProfile.sAvatarFileName ?: ""))
                .error(Glide.with(mContext).load(ContextCompat.getDrawable(mContext, R.drawable.avatar_default)))
                .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .apply(RequestOptions.centerCropTransform())
                .into(viewHolder.ivProfilePic)
        // This listener is set on every bind and replaces the one from the row's earlier position,
        // so a tap always saves the profile shown now.
        viewHolder.itemView.setOnClickListener {
            // The profile is stored before the activity finishes, so whatever handles the result
            // can already read it.
            PreferencesUtils.saveUserProfile(userProfile)
            (mContext as Activity).setResult(ActivityCodes.GOTO_HOME_ACTIVITY)
            // The cast on the line above smart-casts mContext to Activity here.
            mContext.finish()
        }
    }

    override fun getItemCount() = userProfileList.size

    /**
     * Both views are looked up once per row, not on every bind.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tvUserName: TextView = v.findViewById(R.id.tv_username)
        val ivProfilePic: ImageView = v.findViewById(R.id.iv_profilepic)
    }
}
