/*
 * Holds one schedule panel read by Gson, with each SerializedName mapping a snake_case JSON key
 * onto the property below it.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class FullSheduleModel(

    @SerializedName("event_panel_id") val nEventPanelID: Int,
    @SerializedName("event_id") val nEventID: Int,
    @SerializedName("panel_title") val sPanelTitle: String,
    @SerializedName("panel_start") val lPanelStart: Long,
    @SerializedName("panel_end") val lPanelEnd: Long,
    @SerializedName("panel_location") val sPanelLocation: String,
    @SerializedName("panel_live_stream") val sPanelLiveStream: String?,
    @SerializedName("panel_description") val sPanelDescription: String?,
    @SerializedName("panel_image_url") val sPanelImageURL: String?,
    @SerializedName("panel_recorded_video") val panelRecordedVideo: RecordedVideoModel?
)
