/*
 * Gson maps the code, key and value JSON fields of a notification deeplink.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class GlobalNotificationDeeplinkModel(
    @SerializedName("code") val sCode: String,
    @SerializedName("key") val sKey: String,
    @SerializedName("value") val sValue: String
)
