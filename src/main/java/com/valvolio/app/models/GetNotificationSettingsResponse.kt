/*
 * Gson-mapped response with an optional "message" string and a "data" list of
 * NotificationItemModel entries; implements Serializable.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GetNotificationSettingsResponse(
        @SerializedName("message")
        val message: String?,
        @SerializedName("data")
        val data: List<NotificationItemModel>) : Serializable
