/*
 * Gson request body that pairs a user_id with a broadcaster_id.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class FollowandUnFollowRequest(
    @SerializedName("user_id") val nUserID: Int,
    @SerializedName("broadcaster_id") val nBroadcasterID: Int
)
