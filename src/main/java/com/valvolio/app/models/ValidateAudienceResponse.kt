/*
 * Maps a JSON reply onto title, message, code and a nested data object through Gson's serialized
 * names.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class ValidateAudienceResponse(

    @SerializedName("title")
    val sTitle: String?,
    @SerializedName("message")
    val sMessage: String?,
    @SerializedName("data")
    val validateAudienceDataResponse: ValidateAudienceDataResponse,
    @SerializedName("code")
    val sCode: String?
)
