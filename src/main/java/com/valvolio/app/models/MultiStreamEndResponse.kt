/*
 * Gson-mapped reply holding one MultiStreamData under "data", plus nullable title and message
 * text.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class MultiStreamEndResponse(
    @SerializedName("data") val multiStreamData: MultiStreamData,
    @SerializedName("title") val title: String?,
    @SerializedName("message") val message: String?
)
