/*
 * Gson-mapped reply holding a nullable list of MultiStreamData under "data", plus nullable code,
 * title and message strings.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class MultiStreamResponse(
    @SerializedName("data") val multiStreamDataList: List<MultiStreamData>?,
    @SerializedName("code") val sCode: String?,
    @SerializedName("title") val sTitle: String?,
    @SerializedName("message") val sMessage: String?,
)
