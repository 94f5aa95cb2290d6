/*
 * Gson request body reporting a user's device details: platform code, model and OS version, plus a
 * nullable device ID, token and version.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class UpdateGetUserRequest(
    @SerializedName("user_device_id")
    val sUserDeviceID:String?,
    @SerializedName("user_id")
    val nUserID:Int,
    @SerializedName("platform")
    val nPlatform:Int,
    @SerializedName("model")
    val sModel:String,
    @SerializedName("os_version")
    val sOSVersion:String,
    @SerializedName("device_token")
    val sDeviceToken:String?,
    @SerializedName("version")
    val sVersion:String?
)
