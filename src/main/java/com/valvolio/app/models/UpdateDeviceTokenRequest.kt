/*
 * Gson request body carrying a device token and a nullable device ID.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class UpdateDeviceTokenRequest(
    @SerializedName("device_id")
    val deviceId: String?,

    @SerializedName("device_token")
    val deviceToken: String
)
