/*
 * Poll-creation reply; both fields are nullable, so Gson leaves null where a key is absent.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CreateCommunityPollResponse(
        @SerializedName("message")
        val message: String?,
        @SerializedName("data")
        val data: CommunityPoll?): Serializable
