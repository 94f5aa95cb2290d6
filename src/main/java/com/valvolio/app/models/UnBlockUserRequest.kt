/*
 * Pairs a user ID and a broadcaster ID, serialized by Gson as user_id and broadcaster_id.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class UnBlockUserRequest(
    @SerializedName("user_id") val nUserID: Int,
    @SerializedName("broadcaster_id") val nBroadcasterID: Int
)
