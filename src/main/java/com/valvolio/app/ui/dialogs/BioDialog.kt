/*
 * Shows a read-only profile dialog with a username, a description and an avatar, all read from the
 * fragment arguments. Glide loads the avatar address into the image view, showing an animated
 * placeholder while loading and the default avatar drawable if loading fails. Both memory and disk
 * caching are turned off, so the picture is fetched again each time the dialog is built.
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

class BioDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val layoutInflaterAndroid = activity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflaterAndroid.inflate(R.layout.dialog_show_bio, null)

        val username = view.findViewById<TextView>(R.id.tv_username)
        val description = view.findViewById<TextView>(R.id.tv_description)
        val imageView = view.findViewById<ImageView>(R.id.iv_profilepic)

        // The fragment must be created with arguments, or the !! throws.
        username.text = arguments!!.getString("username")
        description.text = arguments!!.getString("description")

        val imageUrl = Uri.parse(arguments!!.getString("imageUrl"))

        // Used only by the error request below, as the image shown when the main load fails.
        val imageReponse = activity?.let { ContextCompat.getDrawable(it, R.drawable.avatar_default) }

        val builder = activity?.let { Glide.with(it).load(imageUrl) }
        // The error request is a separate Glide load of the default drawable and runs only if the
        // main URL load fails.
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
}
