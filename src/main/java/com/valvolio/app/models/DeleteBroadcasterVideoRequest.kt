/*
 * Gson body sending a recorded video ID and a user ID.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class DeleteBroadcasterVideoRequest(
    @SerializedName("recorded_video_id")
    val nRecordedVideoID: Int,
    @SerializedName("user_id")
    val nUserID: Int
)
