/*
 * Gson-parsed reply holding only an optional message; it implements Serializable for Java
 * serialization.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class UpdateNotificationSettingsResponse(
    @SerializedName("message")
    val message: String?
):Serializable
