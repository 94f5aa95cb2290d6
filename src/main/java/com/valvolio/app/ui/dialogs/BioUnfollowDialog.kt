/*
 * Shows a profile dialog like BioDialog's, but takes its username, description, avatar address and
 * unfollow listener from the constructor instead of fragment arguments. Tapping the unfollow text
 * calls the listener, and the dialog itself stays open. Glide fills the avatar with a loading
 * placeholder, falls back to the default avatar on error, and skips caching. Because the
 * constructor data is not saved in the arguments, a restored instance only has the placeholder
 * values, and onCreate closes it.
 */
package com.valvolio.app.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.valvolio.app.R

/**
 * The values live only in these properties and are not written to the fragment's saved state.
 */
class BioUnfollowDialog(val userName: String, val description: String, val userAvatarFileName: String, val unfollowClickListener: UnfollowClickListener) : DialogFragment() {
    /** Only for the framework's restore: the data and listener are gone, so the dialog closes. */
    constructor() : this("", "", "", object : UnfollowClickListener {
        override fun unfollowClick() {}
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turning off showsDialog before dismiss keeps the recreated fragment from displaying a
        // dialog built from the empty values.
        if (savedInstanceState != null) {
            showsDialog = false
            dismiss()
        }
    }


    private var mContext : Context? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflaterAndroid = activity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflaterAndroid.inflate(R.layout.dialog_bio_unfollow, null)

        val username = view.findViewById<TextView>(R.id.tv_username)
        val description = view.findViewById<TextView>(R.id.tv_description)
        val unfollow = view.findViewById<TextView>(R.id.tv_unfollow)
        val imageView = view.findViewById<ImageView>(R.id.iv_profilepic)

        username.text = userName
        description.text = this.description

        // The listener is called while the dialog stays open, so closing it after an unfollow is
        // up to the listener.
        unfollow.setOnClickListener {
            unfollowClickListener.unfollowClick()
        }

        // The avatar field is treated as a full address for Glide to load.
        val imageUrl = Uri.parse(userAvatarFileName)

        val imageReponse = activity?.let { ContextCompat.getDrawable(it, R.drawable.avatar_default) }

        val builder = activity?.let { Glide.with(it).load(imageUrl) }
        // The error request loads the default drawable only when the main load fails; disk and
        // memory caching are both off.
        builder?.error(Glide.with(activity!!).load(imageReponse))
                ?.apply(RequestOptions.placeholderOf(R.drawable.gif_loader))!!
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.centerCropTransform())
                .into(imageView)

        val alertDialogBuilderUserInput = AlertDialog.Builder(activity!!).setView(view)
                .create()
        alertDialogBuilderUserInput.setCanceledOnTouchOutside(true)

        return alertDialogBuilderUserInput
    }

    /**
     * Implemented by the caller to act on an unfollow tap.
     */
    interface UnfollowClickListener{
        fun unfollowClick()
    }
}
