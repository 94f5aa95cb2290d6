package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * Username validation request model
 */

data class ValidateUserNameRequest(
        @SerializedName("username") val sUserName: String
)
