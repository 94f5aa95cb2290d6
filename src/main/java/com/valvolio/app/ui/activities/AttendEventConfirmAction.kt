/*
 * Shows the ticket dialog for one event and gives it a callback that starts the live-session
 * audience screen or plays the recorded video, depending on the activity's state.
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
internal class AttendEventConfirmAction(private val activity: HomeActivity, val eventDetailModel: EventDetailModel) : () -> Unit {
    override fun invoke() {
        // The callback reads isLiveSession only when it runs, so a change to that flag while the
        // dialog is open decides which screen opens.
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
