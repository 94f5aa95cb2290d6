/*
 * Gson model for one user entry, with each property bound to its snake_case JSON key.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * Only userID and nSum are non-null Ints, and every other field is nullable;
 * nBroadcastSessionMemberID is typed String, not Int.
 */
data class MultiStreamRequestModel(
    @SerializedName("user_id") val userID: Int,
    @SerializedName("username") val sUserName: String?,
    @SerializedName("avatar_file_name") val sAvatarFileName : String?,
    @SerializedName("broadcaster_id") val nBroadcasterID  : Int?,
    @SerializedName("phenix_member_session_id") val sPhenixMemberSessionID : String?,
    @SerializedName("broadcast_session_member_id") val nBroadcastSessionMemberID : String?,

    @SerializedName("channel_name") val sChannelName : String?,


    @SerializedName("sum") val nSum: Int
)
