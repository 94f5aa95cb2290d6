/*
 * Gson reads a title, a message and a user profile from the data key.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * Only userProfile is declared non-nullable.
 */
data class LogoutResponse(

    @SerializedName("title")
    val sTitle: String?,

    @SerializedName("message")
    val sMessage: String?,

    @SerializedName("data")
    val userProfile: UserProfile
)
