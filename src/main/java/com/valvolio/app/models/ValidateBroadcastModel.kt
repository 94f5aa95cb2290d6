/*
 * Describes a validated broadcast session: broadcaster, channel, media and user identifiers,
 * optional VIP, charge, terms and category data, and the publisher capabilities.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName
import com.valvolio.app.helper.phenix.PhenixPublisher
import java.io.Serializable

/**
 * Java serialization of this model needs Category to be Serializable too; capabilities takes
 * PhenixPublisher.capabilities only when constructed without it, and equals compares that array by
 * reference.
 */
data class ValidateBroadcastModel(
    @SerializedName("broadcaster_id")
    val nBroadcasterID: Int,
    @SerializedName("active_id")
    val nActiveID: Int,
    @SerializedName("channel_name")
    val sChannelName: String,
    @SerializedName("Medialive_channel")
    val sMediaLiveChannel: String,
    @SerializedName("Video_Path")
    val sVideoPath: String,
    @SerializedName("channel_id")
    val sChannelID: String,
    @SerializedName("user_id")
    val nUserID: Int,
    @SerializedName("vip_broadcaster")
    val vipBroadcaster: Boolean?,
    @SerializedName("charge_amount")
    val chargeAmount: Int?,
    @SerializedName("tos_url")
    val tosUrl: String?,
    @SerializedName("categories")
    val categories: List<Category>?,
    @SerializedName("capabilities")
    val capabilities: Array<String>? = PhenixPublisher.capabilities

    ) : Serializable {

}
