/*
 * Gson model of a JSON reply for a stream with a broadcaster and a joiner; each SerializedName
 * maps a snake_case key to a prefixed property, and nullable types mark keys the reply may leave
 * out or send as null.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * The two usernames are var, so they can be replaced after parsing; Gson does not run Kotlin
 * defaults, so an Int whose key is missing reads as 0.
 */
data class MultiStreamStartResponse(
    @SerializedName("user_id")
    val nUserID: Int,
    @SerializedName("broadcaster_username")
    var sBroadcastUserName: String?,
    @SerializedName("joiner_username")
    var sJoinerUserName: String?,
    @SerializedName("joiner_avatar_file_name")
    val sJoinerAvatarFileName: String?,
    @SerializedName("second_join_broadcast_session_member_id")
    val sSecondJoinBroadcastSessionID: String?,
    @SerializedName("joiner_broadcaster_id")
    val nJoinerBroadcasterID: Int,
    @SerializedName("broadcast_session_member_id")
    val nBroadcastSessionMemberID: Int,
    @SerializedName("broadcaster_broadcaster_id")
    val nBroadcastBroadcasterMemberID: Int,
    @SerializedName("start_time")
    val sStartTime: String,
    @SerializedName("channel_name")
    val sChannelName: String,
    @SerializedName("joiner_bio")
    val sJoinerBio: String?,
    @SerializedName("phenix_member_session_id")
    val sPhenixMemberSessionID: String,
    @SerializedName("phenix_session_id")
    val sPhenixSessionID: String
)
