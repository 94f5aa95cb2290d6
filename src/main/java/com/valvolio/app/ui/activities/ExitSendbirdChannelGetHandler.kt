/*
 * Handles the result of fetching a SendBird open channel. A fetch error shows a warning whose
 * action finishes the activity. The handler then exits the channel: success releases the
 * activity's view memory, and failure shows the same warning.
 */
package com.valvolio.app.ui.activities

import com.sendbird.android.OpenChannel
import com.sendbird.android.SendBirdException
import com.valvolio.app.R

internal class ExitSendbirdChannelGetHandler(
    private val activity: LiveSessionAudienceActivity
) : OpenChannel.OpenChannelGetHandler {

    override fun onResult(channel: OpenChannel?, e: SendBirdException?) {
        if (e != null) {    // Error.
            activity.dialogService.showWarningWithAction(
                activity.getString(R.string.generic_unknownserver_error)
            ) { activity.finish() }
        }
        // Also reached after a fetch error; a null channel skips the exit.
        channel?.exit(object : OpenChannel.OpenChannelExitHandler {

            override fun onResult(e: SendBirdException?) {
                if (e != null) {
                    activity.dialogService.showWarningWithAction(
                        activity.getString(R.string.generic_unknownserver_error)
                    ) { activity.finish() }
                } else {
                    activity.releaseViewMemory()
                }
            }
        })
    }
}
