/*
 * Response envelope holding a message, a title that may be null, and the schedule entries from the
 * "data" array.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class GetBroadcastScheduleResponse(
    @SerializedName("message") val sMessage: String,
    @SerializedName("title") val sTitle: String?,
    @SerializedName("data") val data: List<BroadcastScheduleModel>,
)
