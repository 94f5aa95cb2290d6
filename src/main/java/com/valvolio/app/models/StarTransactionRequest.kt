package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * Request body for a star transaction sent to a broadcaster during a broadcast session.
 */
data class StarTransactionRequest(

    /**
     * Identifier of the broadcaster receiving the stars.
     *
     * Maps to `broadcaster_id` in API.
     */
    @SerializedName("broadcaster_id")
    val nBroadcasterID: Int,

    /**
     * Amount of stars.
     */
    @SerializedName("amount")
    val nAmount: Int,

    /**
     * Type of stars being sent.
     *
     * Maps to `star_type_id` in API.
     */
    @SerializedName("star_type_id")
    val nStarTypeID: Int,

    /**
     * Broadcast session identifier the transaction belongs to.
     */
    @SerializedName("broadcast_session_id")
    val nBroadcastSessionID: Int,

    /**
     * Wallet identifier.
     */
    @SerializedName("wallet_id")
    val nWalletID: Int,

    /**
     * Name of the star type.
     */
    @SerializedName("star_name")
    val sStarName: String,

    /**
     * Optional channel name.
     */
    @SerializedName("channel_name")
    val sChannelName: String?
)
