/*
 * Gson body carrying a single calendar event ID as an integer.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class DeleteBroadcastscheduleRequest(
    @SerializedName("google_calendar_event_id")
    val nGoogleCalendarEventId: Int
)
