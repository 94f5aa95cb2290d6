/*
 * Request body pairing a broadcast session ID with a member session ID string; both fields are
 * required.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class MultiStreamRequest(
    @SerializedName("broadcast_session_id") val nBroadcastSessionID: Int,
    @SerializedName("phenix_member_session_id") val sPhenixMemberSessionID: String
)
