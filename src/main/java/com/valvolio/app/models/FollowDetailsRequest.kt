/*
 * Gson request body that sends only a user_id.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class FollowDetailsRequest(
    @SerializedName("user_id") val nUserID: Int,
)
