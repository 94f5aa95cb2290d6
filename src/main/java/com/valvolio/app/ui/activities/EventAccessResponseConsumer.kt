/*
 * Handles the server's answer to an event access request made from an EventDetailActivity. A 200
 * response opens playback at once, a 201 response first shows the ticket dialog, which opens
 * playback through EventAccessStarter, and any other status code is ignored.
 */
package com.valvolio.app.ui.activities

import com.google.gson.JsonObject
import com.valvolio.app.ui.dialogs.EventTicketDialog
import com.valvolio.app.utils.ActivityCodes

import io.reactivex.functions.Consumer

import java.net.HttpURLConnection

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import retrofit2.Response

internal class EventAccessResponseConsumer(val activity: EventDetailActivity, private val latitude: Double, private val longitude: Double) : Consumer<Response<JsonObject>> {
    override fun accept(response: Response<JsonObject>) {
        when (response.code()) {
            // Live sessions get the live model; otherwise the single recorded video goes in a
            // one-item list, together with the adapter's cookie map.
            HttpURLConnection.HTTP_OK -> if (activity.isLiveSession) {
                activity.startActivity<LiveSessionAudienceActivity>("Live_Video_Data" to activity.liveSessionModel)
            } else {

                activity.startActivityForResult<PlayRecordedVideoActivity>(ActivityCodes.GOTO_RECORDEDVIDEOPLAY_ACTIVITY,
                        "Record_Video_Data_List" to ArrayList(listOf(activity.recordedVideoModel)),
                        "Cookie_Values" to activity.eventRecordVideoRecyclerAdapter.cookieHashmap)
            }
            // If the activity has no event detail model yet, no dialog is shown.
            HttpURLConnection.HTTP_CREATED -> activity.eventDetailModel?.let {
                EventTicketDialog(it, 1, EventAccessStarter(this))
                        .show(activity.supportFragmentManager, "event_ticket")
            }
        }
    }
}
