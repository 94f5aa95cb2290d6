/*
 * Holds purchase details mapped by Gson; weburl is nullable, while ticket type and digital amount
 * are not.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class PurchaseInformationModel(
    @SerializedName("weburl")
    val sWeburl : String?,
    @SerializedName("ticket_type")
    val sTicketType : String,
    @SerializedName("digital_amount")
    val nDigitalAmount : Int

)
