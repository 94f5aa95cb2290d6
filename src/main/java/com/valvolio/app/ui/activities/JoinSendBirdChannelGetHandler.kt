/*
 * Handles the result of fetching a SendBird open channel for the audience activity, then enters
 * that channel. A fetch or enter error hides the busy animation and shows a warning whose action
 * finishes the activity; after a successful enter the channel is saved on the activity before
 * message listening and history loading begin.
 */
package com.valvolio.app.ui.activities

import com.sendbird.android.OpenChannel
import com.sendbird.android.SendBirdException
import com.valvolio.app.R

internal class JoinSendBirdChannelGetHandler(private val activity: LiveSessionAudienceActivity) : OpenChannel.OpenChannelGetHandler {
    override fun onResult(channel: OpenChannel?, e: SendBirdException?) {
        if (e != null) {
            activity.dialogService.hideBusyAnimation()
            activity.dialogService.showWarningWithAction(activity.getString(R.string.sendbird_channel_connect_error)) { activity.finish() }
            return
        }

        // A null channel with no error ends here silently, leaving the busy animation shown.
        if (channel != null) {
            channel.enter(object: OpenChannel.OpenChannelEnterHandler {
                override fun onResult(e: SendBirdException?) {
                    activity.dialogService.hideBusyAnimation()

                    // An enter error shows the warning and the channel is not stored or used
                    if (e != null) {
                        activity.dialogService.showWarningWithAction(activity.getString(R.string.sendbird_channel_connect_error)) { activity.finish() }
                        return
                    }

                    activity.openChannel = channel
                    activity.sendBirdChannelListener()
                    activity.fetchPreviousMessages()
                }
            })
        }
    }
}
