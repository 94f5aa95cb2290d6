/*
 * One message history entry as read by Gson, each field bound to its snake_case JSON key.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * Only the text fields are nullable, and only username and bio are var, so those two can be
 * replaced after parsing.
 */
data class MessageHistoryModel(

    @SerializedName("message_id")
    val nMessageId: Int,

    @SerializedName("sendbird_message")
    val sSendbirdMessage: String?,

    @SerializedName("created_at")
    val sCreatedAT: String?,

    @SerializedName("user_id")
    val nUserID: Int,

    @SerializedName("avatar_file_name")
    val sAvatarFileName: String?,

    @SerializedName("username")
    var sUserName: String?,

    @SerializedName("bio")
    var sDescription: String?,

    @SerializedName("broadcast_session_id")
    val nBroadcastSessionID: Int
)
