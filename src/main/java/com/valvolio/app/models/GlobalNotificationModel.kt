/*
 * Pairs the required main content with an optional deeplink that may be null.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class GlobalNotificationModel(
    @SerializedName("main") val main: GlobalNotificationMainModel,
    @SerializedName("deeplink") val deeplink: GlobalNotificationDeeplinkModel?
)
