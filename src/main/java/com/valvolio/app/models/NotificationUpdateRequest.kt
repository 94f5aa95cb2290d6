/*
 * Request body that pairs a key with a boolean, which is sent under value.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class NotificationUpdateRequest(
    @SerializedName("key")
    val sKey: String,
    @SerializedName("value")
    val bVote: Boolean
)
