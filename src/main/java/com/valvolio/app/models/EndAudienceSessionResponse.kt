/*
 * Gson-parsed reply holding a status string and a message string.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class EndAudienceSessionResponse(
    @SerializedName("status")
    val sStatus: String,
    @SerializedName("message")
    val sMessage: String
)
