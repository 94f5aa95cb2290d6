/*
 * Starts app screens, dialogs and a share chooser, each through a static companion function that
 * takes the calling activity. The network-dependent entries all follow one pattern: they check
 * NetworkUtils.isNetworkConnected on the application's current context, then either launch the
 * target or show a connection warning through DialogUtils on
 * UnlockedApplication.instance.currentActivity, which may differ from the activity passed in.
 * Registration is started for a result, while web pages, help and lists are plain launches with an
 * optional url extra. The two dialogs are shown as fragments on the activity's support fragment
 * manager.
 */
package com.valvolio.app.utils

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v7.app.AppCompatActivity

import com.valvolio.app.R
import com.valvolio.app.apiclient.ApiConstants
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.UnlockedAnalytics
import com.valvolio.app.helper.animationhelper.TransitionHelper
import com.valvolio.app.ui.activities.BroadcastScheduleActivity
import com.valvolio.app.ui.activities.FollowerListActivity
import com.valvolio.app.ui.activities.HelpActivity
import com.valvolio.app.ui.activities.NotificationSettingsActivity
import com.valvolio.app.ui.activities.RegistrationActivity
import com.valvolio.app.ui.activities.WebViewActivity
import com.valvolio.app.ui.dialogs.BioEditDialog
import com.valvolio.app.ui.dialogs.PurchaseDialog

import org.jetbrains.anko.startActivity

class SettingsHelper {
    companion object {
        fun startRegistrationActivity(activity: Activity) {
            // Scene transitions exist only from Lollipop on; older devices fall back to a plain
            // start with the same request code, so the result still arrives in onActivityResult
            // under ActivityCodes.GOTO_REGISTER_ACTIVITY.
            val useTransition = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            val intent = Intent(activity, RegistrationActivity::class.java)
            if (useTransition) {
                // The shared element pairs come from TransitionHelper and are spread into the
                // vararg parameter of makeSceneTransitionAnimation.
                val transitionGroup = TransitionHelper.createSafeTransitionParticipants(activity, true)
                val transition = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, *transitionGroup)
                ActivityCompat.startActivityForResult(activity, intent, ActivityCodes.GOTO_REGISTER_ACTIVITY, transition.toBundle())
            } else {
                activity.startActivityForResult(intent, ActivityCodes.GOTO_REGISTER_ACTIVITY)
            }
        }

        fun startBioDialog(activity: AppCompatActivity, onSave: () -> Unit) {
            val bioEditDialog = BioEditDialog()
            // The callback is assigned before show(), so the dialog holds it from the moment it is
            // added.
            bioEditDialog.onSave = onSave
            bioEditDialog.show(activity.supportFragmentManager, "bioEdit")
        }

        fun startStarPurchaseActivity(activity: AppCompatActivity) {
            PurchaseDialog().show(activity.supportFragmentManager, "purchaseStars")
        }

        fun startShare(activity: Activity) {
            // Connectivity is checked first; after that, a missing cached profile shows a generic
            // retry warning, and the chooser opens only when a profile exists.
            if(NetworkUtils.isNetworkConnected(UnlockedApplication.instance.currentContext)) {
                val userProfile = PreferencesUtils.getUserProfile()
                if (userProfile != null) {
                    val sharingIntent = Intent()
                    sharingIntent.action = Intent.ACTION_SEND
                    sharingIntent.type = "text/plain"
                    val referralUrl: String? = userProfile.referralUrl
                    // When referralUrl is non-null, the referral message is attached inside the
                    // condition itself, because putExtra returns the intent and so the test passes
                    // with an empty body; only a null URL reaches the else branch and gets the
                    // generic SHARE_URL text.
                    if (referralUrl != null &&
                            sharingIntent.putExtra(
                                    android.content.Intent.EXTRA_TEXT,
                                    "You can find me on @UnlockedLive here \uD83D\uDC49 $referralUrl") != null) {
                    } else {
                        sharingIntent.putExtra(
                                android.content.Intent.EXTRA_TEXT,
                                "Have you heard of Unlocked? Check it out on the App Store, " + ApiConstants.SHARE_URL)
                    }
                    // The chooser title is the app name from resources, and the user picks the
                    // receiving app.
                    activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.app_name)))

                    // This is logged right after the chooser is launched, so it counts taps that
                    // opened the chooser, not completed shares.
                    UnlockedAnalytics.pageVisit(activity.getString(R.string.analytics_user_profile_share_link_tapped))

                } else
                    DialogUtils.showWarning(UnlockedApplication.instance.currentActivity,
                            message = "Sorry, there's an unknown issue happening right now. Please try again.")
            } else {
                DialogUtils.showWarning(UnlockedApplication.instance.currentActivity,
                        message = activity.getString(R.string.internet_connection_error))
            }
        }


        fun startTermsOfService(activity: Activity) {
            if(NetworkUtils.isNetworkConnected(UnlockedApplication.instance.currentContext)) {
                // Anko's startActivity puts the pair into the intent extras under the key url;
                // startPrivacyPolicy and startHelp use the same key.
                activity.startActivity<WebViewActivity>(
                        "url" to ApiConstants.TERMS_AND_CONDITION_URL)
            } else {
                // The warning goes to the application's current activity instead of the activity
                // argument, and it uses the shared internet_connection_error string, as every
                // other offline branch here does.
                DialogUtils.showWarning(UnlockedApplication.instance.currentActivity,
                        message = activity.getString(R.string.internet_connection_error))
            }
        }

        fun startPrivacyPolicy(activity: Activity) {
            if(NetworkUtils.isNetworkConnected(UnlockedApplication.instance.currentContext)) {
                activity.startActivity<WebViewActivity>(
                        "url" to ApiConstants.PRIVACY_POLICY_URL)
            } else {
                DialogUtils.showWarning(UnlockedApplication.instance.currentActivity,
                        message = activity.getString(R.string.internet_connection_error))
            }
        }

        fun startFollowerListActivity(activity: Activity) {
            if(NetworkUtils.isNetworkConnected(UnlockedApplication.instance.currentContext)) {
                activity.startActivity<FollowerListActivity>()
            } else {
                DialogUtils.showWarning(UnlockedApplication.instance.currentActivity,
                        message = activity.getString(R.string.internet_connection_error))
            }
        }

        fun startBroadcastScheduleActivity(activity: Activity) {
            if(NetworkUtils.isNetworkConnected(UnlockedApplication.instance.currentContext)) {
                activity.startActivity<BroadcastScheduleActivity>()
            } else {
                DialogUtils.showWarning(UnlockedApplication.instance.currentActivity,
                        message = activity.getString(R.string.internet_connection_error))
            }
        }

        fun startNotificationSettingsActivity(activity: Activity){
            if(NetworkUtils.isNetworkConnected(UnlockedApplication.instance.currentContext)){
                activity.startActivity<NotificationSettingsActivity>()
            }else{
                DialogUtils.showWarning(UnlockedApplication.instance.currentActivity,
                        message = activity.getString(R.string.internet_connection_error))
            }
        }

        fun startHelp(activity: Activity, helpUrl: String) {
            if(NetworkUtils.isNetworkConnected(UnlockedApplication.instance.currentContext)) {
                // Unlike the terms and privacy entries, the page comes from the caller's helpUrl
                // instead of a fixed ApiConstants value.
                activity.startActivity<HelpActivity>("url" to helpUrl)
            } else {
                DialogUtils.showWarning(UnlockedApplication.instance.currentActivity,
                        message = activity.getString(R.string.internet_connection_error))
            }
        }
    }
}
