/*
 * Handles an event access response according to its HTTP status. A 200 opens the live session or
 * the recorded video at once. A 201 first shows the event ticket dialog and opens the same target
 * from its callback. Any other status, or a 201 while the activity has no event detail model, does
 * nothing. The activity's isLiveSession flag decides which target opens.
 */
package com.valvolio.app.ui.activities

import android.content.Intent
import com.google.gson.JsonObject
import com.valvolio.app.models.UserProfile
import com.valvolio.app.models.UserSessionModel
import com.valvolio.app.ui.dialogs.EventTicketDialog
import com.valvolio.app.utils.ActivityCodes
import io.reactivex.functions.Consumer
import java.io.Serializable
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import retrofit2.Response

class CallEventAccessConsumer(
    private val profile: UserProfile,
    private val userSessionModel: UserSessionModel,
    private val homeActivity: HomeActivity,
    private val latitude: Double,
    private val longitude: Double
) : Consumer<Response<JsonObject>> {
    override fun accept(response: Response<JsonObject>) {
        when (response.code()) {
            200 -> {
                if (homeActivity.isLiveSession) {
                    homeActivity.startActivity<LiveSessionAudienceActivity>(
                        "Live_Video_Data" to homeActivity.liveSessionModel
                    )
                } else {
                    val intent = Intent(homeActivity, PlayRecordedVideoActivity::class.java)
                    // The key carries a list, so the single recorded video goes into a one-element
                    // list.
                    intent.putExtra("Record_Video_Data_List", arrayListOf(homeActivity.recordedVideoModel))
                    // The cast selects the Serializable overload of putExtra for the cookie map.
                    intent.putExtra("Cookie_Values", homeActivity.cookieHashmap as Serializable?)
                    // Uses the same request code as the dialog path below, so both paths return
                    // their result under one code.
                    homeActivity.startActivityForResult(intent, ActivityCodes.GOTO_RECORDEDVIDEOPLAY_ACTIVITY)
                }
            }
            201 -> {
                // Copying the model to a local lets the null check smart-cast it for the dialog
                // constructor.
                val eventModel = homeActivity.eventDetailModel
                if (eventModel != null) {
                    EventTicketDialog(eventModel, 1) {
                        if (homeActivity.isLiveSession) {
                            homeActivity.startActivity<LiveSessionAudienceActivity>(
                                "Live_Video_Data" to homeActivity.liveSessionModel
                            )
                        } else {
                            homeActivity.startActivityForResult<PlayRecordedVideoActivity>(
                                ActivityCodes.GOTO_RECORDEDVIDEOPLAY_ACTIVITY,
                                "Record_Video_Data_List" to arrayListOf(homeActivity.recordedVideoModel),
                                "Cookie_Values" to homeActivity.cookieHashmap
                            )
                        }
                    }.show(
                        homeActivity.supportFragmentManager,
                        "event_ticket"
                    )
                }
            }
        }
    }
}
