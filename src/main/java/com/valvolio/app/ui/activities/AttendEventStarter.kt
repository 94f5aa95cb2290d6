package com.valvolio.app.ui.activities

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

internal class AttendEventStarter(private val parent: AttendEventTicketAction): (() -> Unit) {
    override fun invoke() = with(parent.activity) {
        if (this.isLiveSession) {
            this.startActivity<LiveSessionAudienceActivity>("Live_Video_Data" to liveSessionModel)
        } else {

            startActivityForResult<PlayRecordedVideoActivity>(505,
                    "Record_Video_Data_List" to arrayListOf(this.recordedVideoModel),
                    "Cookie_Values" to eventRecordVideoRecyclerAdapter.cookieHashmap)
        }
    }
}
