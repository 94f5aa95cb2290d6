/*
 * Response envelope with a title that may be null, a message, and a single broadcaster video
 * object under "data".
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class GetBroadcasterVideoResponse(
    @SerializedName("title") val sTitle: String?,
    @SerializedName("message") val sMessage: String,
    @SerializedName("data") val data: BroadcasterVideoModel,
)
