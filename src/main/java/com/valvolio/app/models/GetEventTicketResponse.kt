/*
 * Uses the same three JSON keys and types as GetEventTicketRedeemResponse, so one payload fits
 * either class.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class GetEventTicketResponse (
    @SerializedName("title") val sTitle : String?,
    @SerializedName("message") val message:String,
    @SerializedName("data") val data:EventTicketModel){
}
