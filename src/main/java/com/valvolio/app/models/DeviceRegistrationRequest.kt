/*
 * Gson body describing a device and the user it is registered for.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * The device ID and token are nullable; the other four fields are required.
 */
data class DeviceRegistrationRequest(
    @SerializedName("user_device_id")
    val sUserDeviceID: String?,
    @SerializedName("platform")
    val nPlatform: Int,
    @SerializedName("model")
    val sModel: String,
    @SerializedName("os_version")
    val sOSVersion: String,
    @SerializedName("user_id")
    val nUserID: Int,
    @SerializedName("device_token")
    val sDeviceToken: String?


)
