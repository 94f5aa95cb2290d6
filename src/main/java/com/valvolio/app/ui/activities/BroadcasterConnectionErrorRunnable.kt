/*
 * Shows a broadcaster connection warning with an OK action on the audience activity; tapping it
 * tears down UI and events only for the primary stream.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.R

internal class BroadcasterConnectionErrorRunnable(
    private val activity: LiveSessionAudienceActivity,
    private val message: String,
    private val title: String,
    private val isFromSecondaryStream: Boolean
) : Runnable {

    override fun run() {
        activity.dialogService.showWarningWithAction(
            message, activity.getString(R.string.ok_text), title
        ) {
            if (!isFromSecondaryStream) {
                activity.deInitUIandEvent()
            }
        }
    }
}
