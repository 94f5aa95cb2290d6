/*
 * Gson response that keeps only a nullable status string from the server.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class RegisterShareResponse(
    @SerializedName("status") val sStatus: String?
)
