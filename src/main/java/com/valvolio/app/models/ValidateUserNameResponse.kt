/*
 * Carries the title and message of a username validation reply; either may be null.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class ValidateUserNameResponse(
        @SerializedName("title") val sTitle: String?,
        @SerializedName("message") val sMessage: String?
)
