/*
 * Wraps a JSON reply: a nullable title, a message, and TweaksModel settings under data.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class TweaksResponse(
    @SerializedName("title") val sTitle: String?,
    @SerializedName("message") val sMessage: String,
    @SerializedName("data") val data: TweaksModel
)
