/*
 * Response envelope whose "data" holds one recorded video model, alongside a message and a title
 * that may be null.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class GetDeleteRecordedVideoResponse(
    @SerializedName("title") val sTitle: String?,
    @SerializedName("message") val sMessage: String,
    @SerializedName("data") val recordedVideoModel: RecordedVideoModel
)
