/*
 * Shows the app's dialogs against an Activity, which defaults to the application's current
 * activity: a busy spinner, warnings, one- and two-button prompts, and the bio and start-stream
 * fragment dialogs. Every path that puts something on screen first passes isActivityReady, and
 * does nothing if that check fails. One shared field holds the busy spinner: showBusyAnimation
 * dismisses any earlier spinner before it builds a new one, and hideBusyAnimation dismisses it and
 * clears the field, both on the UI thread. Warnings and prompts go through showUniActionDialog or
 * showMultiActionDialog, which build a full-width AlertDialog with the soft keyboard hidden.
 */
package com.valvolio.app.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.dialogs.BioDialog
import com.valvolio.app.ui.dialogs.StartStreamDialog

object DialogUtils {
    /**
     * Holds at most one busy dialog for the whole app, across activities. It is null after
     * hideBusyAnimation and is replaced on each showBusyAnimation.
     */
    private var progressDialog: Dialog? = null

    /**
     * this method handles the activity state
     * @return Boolean
     */
    private fun isActivityReady(activity: Activity): Boolean {
        // Returns true only when the activity is not finishing, not restricted and not destroyed.
        // Showing a window for such an activity can throw.
        return !(activity.isFinishing || activity.isRestricted || activity.isDestroyed)
    }

    /**
     * this method shows a progress dialog to
     * messure some busy time.
     * TODO: Handle configuration changes
     */
    fun showBusyAnimation() {
        // Read at call time, so the spinner attaches to whichever activity is current when it is
        // requested.
        val activity = UnlockedApplication.instance.currentActivity

        if (isActivityReady(activity)) {
            // Lets callers on background threads use this, since dialogs must be created and shown
            // on the UI thread.
            activity.runOnUiThread {
                val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(R.layout.progress_dialog_view, null)

                try {
                    // The previous spinner must be dismissed before its reference is overwritten,
                    // or it would stay on screen with nothing left to hide it. Dismiss throws
                    // IllegalArgumentException when its window is no longer attached, for example
                    // after its activity has gone. That case is logged and the new spinner is
                    // still built.
                    progressDialog?.let { if (it.isShowing) it.dismiss() }
                } catch (e: IllegalArgumentException) {
                    Log.e("Error" , e.message)
                    e.printStackTrace()
                }

                progressDialog = Dialog(activity)

                // Must come before setContentView, because window features cannot be requested
                // once content is set.
                progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // Makes the dialog frame transparent, so only the inflated progress view is
                // visible.
                progressDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                progressDialog?.setContentView(view)
                // The back key and outside touches cannot close the spinner, so only
                // hideBusyAnimation removes it.
                progressDialog?.setCancelable(false)
                progressDialog?.setCanceledOnTouchOutside(false)


                try {
                    // Any failure to show is ignored and the field keeps the unshown dialog. A
                    // later hide sees isShowing as false and just clears it.
                    progressDialog?.show()
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * this method hides a progress dialog to
     * messure some busy time.
     * TODO: Handle configuration changes
     */
    fun hideBusyAnimation() {
        val activity = UnlockedApplication.instance.currentActivity

        // If the current activity is not ready, nothing runs and the field keeps its dialog until
        // the next show replaces it.
        if (isActivityReady(activity)) {
            activity.runOnUiThread {
                try {
                    progressDialog?.let { if (it.isShowing) it.dismiss() }
                } catch (e: Exception) {
                } finally {
                    // Runs in finally, so the field is cleared even when dismiss throws.
                    progressDialog = null
                }
            }
        }
    }
    /**
     * The default activity is looked up each time the function is called, not once.
     */
    fun showGenericServerWarning(parentActivity : Activity = UnlockedApplication.instance.currentActivity) {
        val message = parentActivity.getString(R.string.generic_unknownserver_error)
        showWarning(parentActivity, message = message)
    }



    /**
     * this method shows a simple warning
     * dialog to inform the user about specific
     * application behaviour.
     */
    fun showWarning(activity: Activity = UnlockedApplication.instance.currentActivity, title: String = "\uD83E\uDD14 Oops!", message: String, positiveText: String = "OK") {
        // The empty action means OK only closes the dialog. Because showUniActionDialog makes it
        // non-cancelable, the user has to tap the button.
        showUniActionDialog(activity, title, message, positiveText) {}
    }

    /**
     * this method shows a warning dialog
     * in a light material dialog theme.
     */
    fun showSubscriptionWarning(activity: Activity, title: String = "\uD83E\uDD14 Oops!", message: String, positiveText: String = "OK") {
        if (isActivityReady(activity)) {
            // Uses the light Material theme instead of the default AlertDialog theme. Unlike
            // showUniActionDialog it does not call setCancelable(false), so the back key can also
            // close it.
            val dialog = AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_NoActionBar_MinWidth)
                    .setPositiveButton(positiveText, { dialog: DialogInterface, _: Int -> dialog.dismiss() })
                    .setTitle(title)
                    .setMessage(message)
                    .create()

            dialog?.also {
                it.window?.also {
                    // Keeps the soft keyboard hidden while this dialog is up.
                    it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                }
            }

            dialog?.also {
                it.window?.also {
                    it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
            dialog.show()
        }
    }

    /**
     * this method shows a warning dialog
     * with a block of code, to execute after
     * dialog has been dismissed
     */
    fun showWarningWithAction(parentActivity: Activity, message: String, actionText: String = "OK", headmessage: String = "Ups!", onDismiss: () -> Unit) {
        // headmessage becomes the dialog title.
        showUniActionDialog(parentActivity, headmessage, message, actionText, onDismiss)
    }

    /**
     * this method presents a simple alert dialog, which presents
     * two actions to the user (Confirm / Decline)
     */
    fun showMultiActionDialog(activity: Activity, title: String, message: String, positiveLabel: String, negativeLabel: String, onDismiss: () -> Unit, onCancel: () -> Unit = { }) {
        if (isActivityReady(activity)) {
            // Each button runs its callback before dismissing, and onCancel does nothing by
            // default. The dialog stays cancelable, so closing it with back runs neither callback.
            val dialog = AlertDialog.Builder(activity)
                    .setPositiveButton(positiveLabel, { dialog: DialogInterface, _: Int ->
                        onDismiss()
                        dialog.dismiss()
                    })
                    .setNegativeButton(negativeLabel, { dialog: DialogInterface, _: Int ->
                        onCancel()
                        dialog.dismiss()
                    })
                    .setTitle(title)
                    .setMessage(message)
                    .create()

            // The window settings are applied after create() and before show(): full width, height
            // wrapped to content, keyboard hidden.
            dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.show()
        }
    }

    /**
     * this method presents a simple alert dialog, which presents
     * one action to the user (Confirm)
     */
    fun showUniActionDialog(activity: Activity, title: String, message: String, positiveLabel: String, onDismiss: () -> Unit) {
        if (isActivityReady(activity)) {
            // Built with setCancelable(false), so onDismiss runs only when the positive button is
            // tapped.
            val dialog = AlertDialog.Builder(activity)
                    .setPositiveButton(positiveLabel, { dialog: DialogInterface, _: Int ->
                        onDismiss()
                        dialog.dismiss()
                    })
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .create()

            dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.show()
        }
    }


    /**
     * this method presents an alert dialog
     * wrapping the logic behind, if user wants
     * to end the given broadcast session
     */
    fun showBroadCastEndAlertDialog(activity: Activity, onDismiss: () -> Unit) {
        val title = activity.getString(R.string.are_you_sure)
        val message = activity.getString(R.string.tapping_end_will_end_your_broadcast_session)
        // onDismiss is tied to the "End Stream" button, and "Go back" only closes the prompt.
        showMultiActionDialog(
                activity, title, message, "End Stream", "Go back", onDismiss)
    }


    /**
     * Yes runs onDismiss, and No only closes the prompt.
     */
    fun showCommunityFlagAlertDialog(activity: Activity, onDismiss: () -> Unit) {
        val title = activity.getString(R.string.community_flagging_title_text)
        val message = activity.getString(R.string.are_you_sure_community_flagging_text)
        showMultiActionDialog(
                activity, title, message, "Yes", "No", onDismiss)
    }

    fun showCommunityBlockUserAlertDialog(activity: Activity, username: String, onDismiss: () -> Unit) {
        // The title is built from the username directly, not from a string resource.
        val title = "Block $username"
        val message = activity.getString(R.string.are_you_sure_community_user_block_text)
        showMultiActionDialog(
                activity, title, message, "Yes", "No", onDismiss)
    }


    /**
     * this method presents the bio dialog of a user
     * @param parentActivity : AppCompatActivity
     * @param userName : String
     * @param description : String
     * @param imageUrl : String
     */
    fun showBioDialog(parentActivity: AppCompatActivity, userName: String, description: String, imageUrl: String) {
        if (isActivityReady(parentActivity)) {
            // The user's data goes to the fragment as string arguments under these keys. The
            // fragment is added with the tag "showBio".
            val bundle = Bundle()
            bundle.putString("username", userName)
            bundle.putString("description", description)
            bundle.putString("imageUrl", imageUrl)
            val bioDialog = BioDialog()
            bioDialog.arguments = bundle
            bioDialog.show(parentActivity.supportFragmentManager, "showBio")
        }
    }


    /**
     * Returns the shown dialog so the caller can keep it. Returns null, and never calls onStart,
     * when the activity is not ready.
     */
    fun startBroadcastDialog(parentActivity: AppCompatActivity, userProfile: UserProfile, chargeAmount: Int, onStart: (start: Boolean) -> Unit): StartStreamDialog? {
        return if (isActivityReady(parentActivity)) {
            val bundle = Bundle()
            bundle.putString("username", userProfile.sUserName)
            bundle.putString("imageUrl", userProfile.sAvatarFileName)
            // The amount is stored as its decimal string, for example 25 becomes "25".
            bundle.putString("chargeAmount", chargeAmount.toString())
            val loginDialog = StartStreamDialog()
            loginDialog.arguments = bundle
            // Passes the dialog's boolean straight through to onStart.
            loginDialog.setOnStartStream { start -> onStart(start) }
            loginDialog.show(parentActivity.supportFragmentManager, "startBroadcast")
            loginDialog
        } else
            null
    }
}
