/*
 * Serializable API response carrying an optional message and the optional poll record returned
 * after voting.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CommunityPollVoteResponse(
    @SerializedName("message")
    val message: String?,
    @SerializedName("data")
    val data: CommunityPoll?
) : Serializable
