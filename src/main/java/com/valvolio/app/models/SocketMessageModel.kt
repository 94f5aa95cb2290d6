/*
 * Carries one message received over a socket, with Gson filling each field from the JSON key named
 * in its SerializedName annotation.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class SocketMessageModel(
    @SerializedName("sendbird_message")
    val sSendbirdMessage: String,
    @SerializedName("sendbird_nickname")
    val sSendbirdNickName: String,
    @SerializedName("sendbird_profile_url")
    val sSendbirdProfileURL: String?,
    @SerializedName("sendbird_user_id")
    val sSendbirdUserID: String?,
    @SerializedName("message_id")
    val lMessageID: Long
)
