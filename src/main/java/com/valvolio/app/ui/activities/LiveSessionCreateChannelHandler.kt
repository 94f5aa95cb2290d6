/*
 * Handles creating a SendBird open channel for a broadcast: on success it stores the channel and
 * its URL on the activity, enters the channel, and only then calls the start-live API. A failure
 * at either step hides the busy indicator and shows a warning whose action closes the session.
 */
package com.valvolio.app.ui.activities

import com.sendbird.android.OpenChannel
import com.sendbird.android.SendBirdException

internal class LiveSessionCreateChannelHandler(private val activity: LiveSessionBroadcastActivity) : OpenChannel.OpenChannelCreateHandler {
    override fun onResult(channel: OpenChannel?, e: SendBirdException?) {
        if (e != null) {    // Error.
            activity.dialogService.hideBusyAnimation()
            activity.dialogService.showWarningWithAction("Sorry, there seems to be an issue starting the broadcast \ud83d\ude2d. Please try again.", "Okay", "Oh No! \ud83e\udd14")
            {   activity.closeLiveSession() }
            return
        }
        activity.openChannel = channel!!
        activity.openChannelUrl = channel.url
        channel.enter { e ->
            if (e != null) {
                activity.dialogService.hideBusyAnimation()
                activity.dialogService.showWarningWithAction("Sorry, there seems to be an issue starting the broadcast \ud83d\ude2d. Please try again.", "Okay", "Oh No! \ud83e\udd14")
                {   activity.closeLiveSession() }
                return@enter
            }
            // Reached only after entering succeeds, so the stored channel and URL are already set.
            activity.callStartLiveApi()
        }
    }
}
