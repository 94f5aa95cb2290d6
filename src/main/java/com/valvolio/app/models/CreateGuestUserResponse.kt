/*
 * Gson maps the guest-creation reply: a required message, an optional title and a "data" array of
 * UserProfile entries.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class CreateGuestUserResponse(
        @SerializedName("message")
        val sMessage: String,
        @SerializedName("title")
        val sTitle: String?,
        @SerializedName("data")
        val userProfileList: MutableList<UserProfile>
)
