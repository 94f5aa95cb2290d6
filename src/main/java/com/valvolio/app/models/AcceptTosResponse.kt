/*
 * Gson-mapped response with nullable message and title, plus a "data" object parsed as
 * ValidateBroadcastModel.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class AcceptTosResponse(
    @SerializedName("message")
    val sMessage: String?,
    @SerializedName("title")
    val sTitle: String?,
    @SerializedName("data")
    val validateBroadcastModel: ValidateBroadcastModel
)
