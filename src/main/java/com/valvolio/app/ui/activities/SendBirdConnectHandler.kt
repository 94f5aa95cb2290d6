/*
 * Continues the audience activity's SendBird setup after connecting: it updates the current user's
 * name and avatar, then joins the channel using the live session's SendBird token. Connect and
 * profile-update errors both hide the busy animation and show a warning whose action finishes the
 * activity, so the join runs only after both steps succeed.
 */
package com.valvolio.app.ui.activities

import com.sendbird.android.SendBird
import com.sendbird.android.SendBirdException
import com.sendbird.android.User
import com.valvolio.app.R

internal class SendBirdConnectHandler(
        private val activity: LiveSessionAudienceActivity,
        private val userName: String?,
        private val avatarUrl: String?
) : SendBird.ConnectHandler {
    override fun onConnected(user: User?, e: SendBirdException?) {
        if (e != null) {
            activity.dialogService.hideBusyAnimation()
            activity.dialogService.showWarningWithAction(activity.getString(R.string.sendbird_channel_connect_error)) { activity.finish() }
            return
        }

        SendBird.updateCurrentUserInfo(userName, avatarUrl, object: SendBird.UserInfoUpdateHandler {
            override fun onUpdated(e: SendBirdException?) {
                if (e != null) {
                    activity.dialogService.hideBusyAnimation()
                    activity.dialogService.showWarningWithAction(activity.getString(R.string.sendbird_channel_connect_error)) { activity.finish() }
                    return
                }

                activity.joinSendBirdChannel(activity.liveSessionModel.sSendbirdToken)
            }
        })
    }
}
