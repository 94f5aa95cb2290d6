/*
 * Gson decodes the data object into a UserProfile; title is nullable, but message is not.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class StarInvoicesResponse(
    @SerializedName("title")
    val sTitle: String?,
    @SerializedName("message")
    val sMessage:String,
    @SerializedName("data")
    val userProfile: UserProfile

)
