/*
 * Request body pairing a user id with a broadcaster id under snake_case JSON keys.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class GetBroadcasterVideo(
    @SerializedName("user_id") val nUserID: Int,
    @SerializedName("broadcaster_id") val nBroadcasterID: Int,
)
