/*
 * Gson-parsed reply with a message and a title that may be null.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class EndBroadCastResponse(
    @SerializedName("title")
    val sTitle: String?,
    @SerializedName("message")
    val sMessage: String
)
