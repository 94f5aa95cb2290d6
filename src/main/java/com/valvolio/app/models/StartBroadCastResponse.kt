/*
 * Wraps the start-broadcast reply: a nullable title, a message, and the session read from the
 * "data" key.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class StartBroadCastResponse(
    @SerializedName("title")
    val sTitle: String?,
    @SerializedName("message")
    val sMessage: String,
    @SerializedName("data")
    val startBroadCastModel: StartBroadCastModel
)
