package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * Class to hold request object to validate a video broadcast session
 */

data class VideoValidateRequest(
        @SerializedName("broadcaster_id") val broadcasterId: Int,
        @SerializedName("broadcast_session_id") val nBroadcasterSessionID: Int
)
