/*
 * Gson-mapped API response holding live streams grouped by category, plus an optional message.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class CommunityLiveStreamResponse(
    @SerializedName("data")
    val data: List<CommunityLiveStreams>,
    @SerializedName("message")
    val sMessage: String?
)
