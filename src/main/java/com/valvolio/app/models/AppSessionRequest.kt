/*
 * Gson request body sending a nullable device id as "device_id".
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class AppSessionRequest(
    @SerializedName("device_id")
    val sUserDeviceID: String?
)
