/*
 * Gson model pairing one category name with its mutable list of live sessions.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class CommunityLiveStreams(
    @SerializedName("category")
    val category: String,
    @SerializedName("live_sessions")
    val liveSessionsList: MutableList<LiveSessionModel>
)
