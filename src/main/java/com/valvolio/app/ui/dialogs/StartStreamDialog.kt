/*
 * Builds the start-broadcast dialog from the username, imageUrl and chargeAmount arguments. Glide
 * loads the profile picture into the dialog. A switch swaps its own text and the positive button's
 * label between the free and paid strings. The positive button passes the switch state to the
 * callback given to setOnStartStream. The created AlertDialog is kept in a field so the switch
 * listener can reach its button later.
 */
package com.valvolio.app.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.valvolio.app.R

class StartStreamDialog : DialogFragment() {

    /**
     * Holds the created dialog so the switch listener can relabel its positive button after
     * onCreateDialog returns.
     */
    private var dialog: AlertDialog? = null
    private var onStartStream: ((stream: Boolean) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_start_broadcast, null)

        val tvUsername = view.findViewById<TextView>(R.id.tv_username)
        val chargeTxt = view.findViewById<TextView>(R.id.tv_chargeTitleStars)
        val ivLogo: ImageView = view.findViewById(R.id.iv_profilepic)
        val chargeSwitch: Switch = view.findViewById(R.id.chargeSwitch)

        tvUsername.text = arguments?.getString("username")
        val imageUrl: Uri = Uri.parse(arguments?.getString("imageUrl"))
        val defaultImage = ContextCompat.getDrawable(activity!!, R.drawable.avatar_default)
        // Falls back to the text "100" when no chargeAmount argument was passed.
        var chargeInfoDesc = arguments?.getString("chargeAmount") ?: 100.toString()

        chargeTxt.text = chargeInfoDesc

        chargeSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            Log.i("StartStreamDialog", "Switch: $isChecked")
            (buttonView as Switch).setText(getStringForSelected(isChecked))
            // AlertDialog buttons exist only once the dialog is shown. The safe calls skip the
            // relabel if the dialog or its button is still missing.
            dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setText(getPositiveButtonForSelected(isChecked))
        }

        val requestBuilder = Glide.with(activity!!)
                .load(imageUrl)
        // A failed load shows the default avatar. Disk and memory caching are both turned off, so
        // each showing fetches the image again.
        requestBuilder
                .error(Glide.with(activity!!).load(defaultImage))
                .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.centerCropTransform())
                .into(ivLogo)

        val dialogBuilder = AlertDialog.Builder(activity!!)
                .setView(view).setPositiveButton(getString(R.string.start_broadcast_free_btn)) { _, _ ->
                    Log.i("StartStreamDialog", "Start broadcast")
                    // Passes true when the switch is checked. If no callback was set, the tap only
                    // logs.
                    onStartStream?.invoke(chargeSwitch.isChecked)
                }
                .setNegativeButton("Cancel") { _, _ ->
                    dismiss()
                }

        dialog = dialogBuilder.create()
        dialog!!.setCanceledOnTouchOutside(true)

        return dialog!!
    }

    /**
     * Must be called before the user taps the positive button. The callback is not kept if the
     * fragment is recreated.
     */
    fun setOnStartStream(onStartStream: (stream: Boolean) -> Unit) {
        this.onStartStream = onStartStream
    }

    @StringRes
    private fun getPositiveButtonForSelected(isChecked: Boolean): Int = if (isChecked) {
        R.string.start_broadcast_paid_btn
    } else {
        R.string.start_broadcast_free_btn
    }

    @StringRes
    private fun getStringForSelected(isChecked: Boolean): Int = if (isChecked) {
        R.string.start_broadcast_paid
    } else {
        R.string.start_broadcast_free
    }
}
