/*
 * Shows the app's dialogs from one activity: plain alerts built with AlertDialog, fragment dialogs
 * that receive their inputs as string arguments in a Bundle, and one shared progress dialog.
 * Methods that build a dialog here first call isActivityReady and do nothing when it fails; the
 * named helpers reach that check through showMultiActionDialog or showUniActionDialog. The
 * progress dialog is the only state kept between calls: showBusyAnimation replaces it and
 * hideBusyAnimation dismisses and clears it, both on the UI thread of the application's current
 * activity.
 */
package com.valvolio.app.services

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.view.WindowManager

import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.dialogs.AnnouncementDialog
import com.valvolio.app.ui.dialogs.BioDialog
import com.valvolio.app.ui.dialogs.StartStreamDialog
import com.valvolio.app.utils.DialogUtils

class DialogService constructor(val activity: AppCompatActivity) {
    /**
     * Holds at most one progress dialog at a time: showBusyAnimation dismisses the old one before
     * assigning a new one, and hideBusyAnimation sets it back to null.
     */
    private var progressDialog: Dialog? = null

    /**
     * Dialogs are only shown while the activity is neither finishing nor destroyed; every show
     * method checks this first and does nothing otherwise.
     */
    private fun isActivityReady(activity: Activity): Boolean {
        // A restricted context also counts as not ready.
        return !activity.isFinishing && !activity.isRestricted && !activity.isDestroyed
    }

    fun showGenericServerWarning() {
        DialogUtils.showGenericServerWarning(activity)
    }

    /**
     * Delegates to DialogUtils without calling isActivityReady first, and passes an empty lambda
     * as the button action.
     */
    fun showWarning(title: String = "\uD83E\uDD14 Oops!",
                    message: String, positiveText: String = "OK") {
        DialogUtils.showUniActionDialog(activity, title, message, positiveText, {})
    }

    fun showBusyAnimation() {
        // Uses the application's current activity rather than the constructor's activity, so the
        // spinner appears over whichever screen is in front at call time.
        val currentActivity = UnlockedApplication.getInstance().currentActivity
        if (isActivityReady(currentActivity)) {
            // Android runs the block at once on the UI thread and posts it from any other thread,
            // so background callers can use this method.
            currentActivity.runOnUiThread({
                val inflater = currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(R.layout.progress_dialog_view, null)

                // Closes a spinner left from an earlier call before the reference is overwritten;
                // dismiss can throw IllegalArgumentException when its window is no longer
                // attached, and that is logged instead of crashing.
                try {
                    progressDialog?.apply {
                        if(isShowing)
                            dismiss()
                    }
                } catch (e: IllegalArgumentException) {
                    Log.e("Error", e.message)
                    e.printStackTrace()
                }

                // Untitled, transparent, non-cancelable dialog showing the progress view
                progressDialog = Dialog(currentActivity)
                // requestWindowFeature has to come before setContentView, because Android throws
                // once content has been added.
                progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                progressDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                progressDialog?.setContentView(view)
                progressDialog?.setCancelable(false)
                progressDialog?.setCanceledOnTouchOutside(false)

                try {
                    // Exceptions from show are swallowed, so progressDialog may stay set without
                    // being visible; hideBusyAnimation copes with that because it checks
                    // isShowing.
                    progressDialog?.show()
                } catch(x: Exception) {}
            })
        }
    }

    fun hideBusyAnimation() {
        val currentActivity = UnlockedApplication.getInstance().currentActivity
        if (isActivityReady(currentActivity)) {
            currentActivity.runOnUiThread({
                try {
                    progressDialog?.apply {
                        if(isShowing)
                            dismiss()
                    }
                } catch(ignored: Exception) {
                } finally {
                    // Cleared in finally so the reference is dropped even when dismiss throws, and
                    // the next showBusyAnimation starts fresh.
                    progressDialog = null
                }
            })
        }
    }

    /**
     * The positive button runs onDismiss and the negative runs onCancel, each before closing; the
     * dialog stays cancelable, so back or an outside tap closes it without calling either.
     */
    fun showMultiActionDialog(title: String, message: String, positiveLabel: String,
                              negativeLabel: String, onDismiss: () -> Unit, onCancel: () -> Unit = {}) {
        if (isActivityReady(activity)) {
            var alertDialog = AlertDialog.Builder(activity)
                .setPositiveButton(positiveLabel, { dialog, _ -> onDismiss(); dialog.dismiss() })
                .setNegativeButton(negativeLabel, { dialog, _ -> onCancel(); dialog.dismiss() })
                .setTitle(title)
                .setMessage(message).create()

            // window is non-null only after create, which is why the builder ends in create and
            // not show; the keyboard stays hidden and the dialog spans the full width with height
            // fitting its content.
            alertDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            alertDialog!!.window!!.setLayout(MATCH_PARENT, WRAP_CONTENT)
            alertDialog.show()
        }
    }

    fun showLogoutDialog(onLogout: () -> Unit) {
        // No onCancel is passed, so Cancel just closes the dialog.
        showMultiActionDialog("Log out", "Are you sure you want to log out?", "Yes", "Cancel", onLogout)
    }

    fun showUniActionDialog(title: String, message: String, positiveLabel: String,
                              onDismiss: () -> Unit) {
        // setCancelable(false) below means the user can only leave through the single button, and
        // that button always runs onDismiss first.
        if (isActivityReady(activity)) {
            var alertDialog = AlertDialog.Builder(activity)
                .setPositiveButton(positiveLabel, { dialog, _ -> onDismiss(); dialog.dismiss() })
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false).create()

            alertDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            alertDialog!!.window!!.setLayout(MATCH_PARENT, WRAP_CONTENT)
            alertDialog.show()
        }
    }

    fun showAnnouncementDialog(url: String) {
        if (isActivityReady(activity)) {
            var bundle = Bundle()
            // The URL travels in the fragment arguments under "url", which Android keeps when the
            // fragment is recreated.
            bundle.putString("url", url)

            val announcementDialog = AnnouncementDialog()
            announcementDialog.arguments = bundle
            announcementDialog.isCancelable = false
            announcementDialog.show(activity.supportFragmentManager, "showAnnouncement")
        }
    }

    fun showSubscriptionWarning(title: String = "\uD83E\uDD14 Oops!",
                    message: String, positiveText: String = "OK") {
        if (isActivityReady(activity)) {
            // Uses a platform Material light theme with minimum width instead of the activity's
            // theme; the button only closes the dialog and runs no callback.
            var alertDialog = AlertDialog.Builder(activity,
                android.R.style.Theme_Material_Light_Dialog_NoActionBar_MinWidth)
                .setPositiveButton(positiveText, { dialog, _ -> dialog.dismiss() })
                .setTitle(title)
                .setMessage(message).create()
            alertDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            alertDialog?.window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
            alertDialog.show()
        }
    }

    fun showBioDialog(userName: String, description: String, imageUrl: String) {
        if (isActivityReady(activity)) {
            var bundle = Bundle()
            // All three values go in as string arguments, and unlike the announcement this dialog
            // stays cancelable.
            bundle.putString("username", userName)
            bundle.putString("description", description)
            bundle.putString("imageUrl", imageUrl)

            val bioDialog = BioDialog()
            bioDialog.arguments = bundle
            bioDialog.show(activity.supportFragmentManager, "showBio")
        }
    }

    fun showWarningWithAction(message: String, actionText: String = "OK", headmessage: String = "Ups!", onDismiss: () -> Unit) {
        // Argument order differs from showWarning: the message comes first and headmessage becomes
        // the title.
        showUniActionDialog(headmessage, message, actionText, onDismiss)
    }

    fun showBroadCastEndAlertDialog(onDismiss: () -> Unit) {
        var title = activity.getString(R.string.are_you_sure)
        var message = activity.getString(R.string.tapping_end_will_end_your_broadcast_session)
        // Title and message come from resources while the button labels are literal; onDismiss
        // runs only on End Stream.
        showMultiActionDialog(title, message, "End Stream", "Go back", onDismiss)
    }

    fun showCommunityFlagAlertDialog(onDismiss: () -> Unit) {
        var title = activity.getString(R.string.community_flagging_title_text)
        var message = activity.getString(R.string.are_you_sure_community_flagging_text)
        showMultiActionDialog(title, message, "Yes", "No", onDismiss)
    }

    fun showCommunityBlockUserAlertDialog(username: String, onDismiss: () -> Unit) {
        // Title is built from the name, e.g. "anna" gives "Block anna"; Yes runs onDismiss.
        var title = "Block $username"
        var message = activity.getString(R.string.are_you_sure_community_user_block_text)
        showMultiActionDialog(title, message, "Yes", "No", onDismiss)
    }

    /**
     * Returns the shown dialog so the caller can hold on to it, or null when the activity is not
     * ready, in which case onStart is never registered.
     */
    fun startBroadcastDialog(userProfile: UserProfile, chargeAmount: Int, onStart: (Boolean) -> Unit): StartStreamDialog? {
        if (isActivityReady(activity)) {
            var bundle = Bundle()
            bundle.putString("username", userProfile.sUserName)
            bundle.putString("imageUrl", userProfile.sAvatarFileName)
            // The amount is stored as text, e.g. 50 becomes "50".
            bundle.putString("chargeAmount", chargeAmount.toString())

            val dialog = StartStreamDialog()
            dialog.arguments = bundle
            dialog.setOnStartStream(onStart)
            dialog.show(activity.supportFragmentManager, "startBroadcast")

            return dialog
        }
        return null
    }
}
