package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/** Response object for star transaction API response.
 * Contains user profile + transaction message.
 */
data class StarTransactionResponse(
    @SerializedName("message")
    val sMessage: String,

    @SerializedName("title")
    val sTitle: String?,

    @SerializedName("data")
    val userProfile: UserProfile
)
