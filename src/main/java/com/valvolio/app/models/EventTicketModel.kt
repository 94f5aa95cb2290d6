/*
 * Gson fills the ticket list and purchase information from one JSON object; tickets may be null.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class EventTicketModel(
    @SerializedName("tickets")
    val ticketList: List<TicketsModel>?,
    @SerializedName("purchase_information")
    val purchaseInformationModel: PurchaseInformationModel
)
