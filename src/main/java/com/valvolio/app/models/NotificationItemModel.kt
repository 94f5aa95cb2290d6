/*
 * Gson model of one keyed item holding a display name, a type text and a boolean read from the
 * value key.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class NotificationItemModel(
    @SerializedName("key")
    val sKey: String,
    @SerializedName("display_name")
    val sDisplayName: String,
    @SerializedName("type")
    val sType: String,
    @SerializedName("value")
    val bValue: Boolean
)
