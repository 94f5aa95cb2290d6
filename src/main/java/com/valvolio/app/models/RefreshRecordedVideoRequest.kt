/*
 * Gson request body sending the last recorded video ID, required, with an optional filter
 * defaulting to null.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class RefreshRecordedVideoRequest(
    @SerializedName("last_recorded_video_id") val nLastRecordedVideoID: Int,
    @SerializedName("filter") val filter: String?=null
)
