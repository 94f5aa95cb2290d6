/*
 * Request body that sends one user ID as the JSON field user_id.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class ValidateBroadcastRequest(
    @SerializedName("user_id")
    val nUserID: Int
)
