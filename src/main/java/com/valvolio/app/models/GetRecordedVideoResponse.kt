/*
 * Gson-mapped recorded-video response with a message, an optional title and a "data" list of
 * RecordedVideoModel entries.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class GetRecordedVideoResponse (

    @SerializedName("message") val sMessage : String,
    @SerializedName("title") val sTitle : String?,
    @SerializedName("data") val recordedVideoModelList : List<RecordedVideoModel>
)
