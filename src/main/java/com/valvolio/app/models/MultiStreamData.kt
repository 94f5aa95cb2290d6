/*
 * Gson model for one multi-stream participant, binding user, avatar, member session, broadcaster,
 * session member and channel data to snake_case keys.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * The sum key is read as a String, and only username and avatar may be null; only username is var.
 */
data class MultiStreamData(
    @SerializedName("user_id")
    val nUserID: Int,
    @SerializedName("username")
    var sUserName: String?,
    @SerializedName("avatar_file_name")
    val sAvatarFileName: String?,
    @SerializedName("phenix_member_session_id")
    val sPhenixMemberSessionID: String,
    @SerializedName("broadcaster_id")
    val nBroadcasterID: Int,
    @SerializedName("broadcast_session_member_id")
    val nBroadcastSessionMemberID: Int,
    @SerializedName("channel_name")
    val sChannelName: String,
    @SerializedName("sum")
    val sSum: String
)
