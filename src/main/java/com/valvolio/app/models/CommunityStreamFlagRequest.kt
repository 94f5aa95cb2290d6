/*
 * Gson request body that flags a broadcast session by its integer ID.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class CommunityStreamFlagRequest(
    @SerializedName("broadcast_session_id")
    val nBroadcasterSessionID: Int
)
