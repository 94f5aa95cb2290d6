/*
 * Gson request body pairing an integer calendar event id with a start time kept as a string.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class BroadcastRescheduleRequest(
    @SerializedName("google_calendar_event_id")
    val nGoogleCalendarEventId: Int,
    @SerializedName("start_time")
    val sStartTime: String
)
