/*
 * Request body that Gson serializes to send one vote, as two integers keyed by poll id.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class CommunityVotePollRequest(
        @SerializedName("community_poll_id")
        val nCommunityPollID: Int,
        @SerializedName("vote")
        val nVote: Int
)
