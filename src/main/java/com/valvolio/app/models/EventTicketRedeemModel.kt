/*
 * Gson-parsed ticket for redemption; of barcode, title, type and banner URL, only barcode is
 * nullable.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class EventTicketRedeemModel(
    @SerializedName("barcode")
    val sBarcode: String?,
    @SerializedName("ticket_title")
    val sTicketTitle: String,
    @SerializedName("ticket_type")
    val sTicketType: String,
    @SerializedName("ticket_banner_url")
    val sTicketBannerURL: String,
)
