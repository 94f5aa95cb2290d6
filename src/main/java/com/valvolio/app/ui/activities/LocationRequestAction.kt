/*
 * Shows the event ticket dialog and, from its callback, opens the live-session audience screen or
 * starts recorded playback for a result.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.EventDetailModel
import com.valvolio.app.ui.dialogs.EventTicketDialog
import com.valvolio.app.utils.ActivityCodes
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Shows the event ticket dialog, then opens the live session or the recorded video.
 */
internal class LocationRequestAction(private val activity: HomeActivity, val eventDetailModel: EventDetailModel) : () -> Unit {
    override fun invoke() {
        // isLiveSession is checked only when the dialog runs the callback, not when this action is
        // invoked.
        EventTicketDialog(eventDetailModel, 1) {
            if (activity.isLiveSession) {
                activity.startActivity<LiveSessionAudienceActivity>(
                        "Live_Video_Data" to activity.liveSessionModel
                )
            } else {
                activity.startActivityForResult<PlayRecordedVideoActivity>(
                        ActivityCodes.GOTO_RECORDEDVIDEOPLAY_ACTIVITY,
                        "Record_Video_Data_List" to arrayListOf(activity.recordedVideoModel),
                        "Cookie_Values" to activity.cookieHashmap
                )
            }
        }.show(activity.supportFragmentManager, "event_ticket")
    }
}
