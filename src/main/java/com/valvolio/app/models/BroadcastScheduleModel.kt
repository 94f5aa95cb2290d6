/*
 * Holds one scheduled broadcast as Gson maps it from JSON. It combines Google Calendar event
 * fields (HTML link, iCal UID, color, summary) with the app's own custom title, badge and status,
 * plus broadcaster details. Original and new start and end times are kept as raw strings.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class BroadcastScheduleModel(
    @SerializedName("google_calendar_event_id")
    val nGoogleCalendarEventId:Int,
    @SerializedName("user_id")
    var nUserId:Int,
    @SerializedName("id")
    val sID:String?,
    @SerializedName("html_link")
    val sHtmlLink:String?,
    @SerializedName("created_at")
    val sCreatedAT:String?,
    @SerializedName("summary")
    val sSummary:String?,
    @SerializedName("description")
    val sDescription:String?,
    @SerializedName("color_id")
    val sColorID:String?,
    @SerializedName("start_time")
    val sStartTime:String,
    @SerializedName("end_time")
    val sEndTime:String,
    @SerializedName("custom_title")
    val sCustomTitle:String?,
    @SerializedName("custom_description")
    val sCustomDescrition:String?,
    @SerializedName("color")
    val sColor:String?,
    @SerializedName("ical_uid")
    val siCalUID:String?,
    @SerializedName("custom_badge")
    val sCustomBadge:String?,
    @SerializedName("event_id")
    val sEventID:String?,
    @SerializedName("event_status")
    var sEventStatus:String?,
    @SerializedName("new_start_time")
    val sNewStartTime:String,
    @SerializedName("new_end_time")
    val sNewEndTime:String,
    @SerializedName("status")
    var nStatus:Int?,
    @SerializedName("broadcaster_id")
    var nBroadcasterId:Int,
    @SerializedName("username")
    var sUsername:String?,
    @SerializedName("avatar_file_name")
    val sAvatarFileName:String?,


    ) {
}
