/*
 * Request body carrying a user id and a broadcaster id under snake_case JSON keys.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class GetBlockedUserRequest(
    @SerializedName("user_id") val nUserID: Int,
    @SerializedName("broadcaster_id") val nBroadcasterID: Int,
)
