/*
 * Callback handed to the ticket dialog by EventAccessResponseConsumer after a 201 response. It
 * reaches the activity through that consumer and starts either the live audience screen or the
 * recorded video player with cookies, depending on isLiveSession.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.utils.ActivityCodes
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

internal class EventAccessStarter(private val parent: EventAccessResponseConsumer): (() -> Unit) {
    override fun invoke() = with(parent.activity) {
        if (this.isLiveSession) {
            this.startActivity<LiveSessionAudienceActivity>("Live_Video_Data" to liveSessionModel)
        } else {

            startActivityForResult<PlayRecordedVideoActivity>(ActivityCodes.GOTO_RECORDEDVIDEOPLAY_ACTIVITY,
                    "Record_Video_Data_List" to ArrayList(listOf(recordedVideoModel)),
                    "Cookie_Values" to eventRecordVideoRecyclerAdapter.cookieHashmap)
        }
    }
}
