/*
 * Holds a broadcast validation reply, where the JSON field code becomes sBroadcastStatus and
 * message is the only string declared non-null.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class ValidateBroadCastResponse(
    @SerializedName("message")
    val sMessage: String,
    @SerializedName("title")
    val sTitle: String?,
    @SerializedName("data")
    val validateBroadcastModel: ValidateBroadcastModel,
    @SerializedName("code")
    val sBroadcastStatus: String?
)
