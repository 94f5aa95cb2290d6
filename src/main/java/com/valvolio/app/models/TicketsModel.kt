/*
 * Maps ticket JSON through Gson, where only the barcode is declared nullable.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class TicketsModel(
    @SerializedName("barcode") val sBarcode: String?,
    @SerializedName("ticket_title") val sTicketTitle: String,
    @SerializedName("ticket_type") val sTicketType: String,
    @SerializedName("ticket_banner_url") val sTicketBannerURL: String
)
