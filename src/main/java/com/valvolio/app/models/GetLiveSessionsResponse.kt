/*
 * Holds a reply with live sessions under data and upcoming broadcasts under upcoming_data.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * Only title and message are declared nullable, but Gson can still leave either list null when its
 * key is missing.
 */
data class GetLiveSessionsResponse(
    @SerializedName("title") val sTitle: String?,
    @SerializedName("message") val sMessage: String?,
    @SerializedName("data") val liveSessionModelList: List<LiveSessionModel>,
    @SerializedName("upcoming_data") val upcomingBroadcastSessionModelList: List<UpcomingBroadcastSessionModel>
)
