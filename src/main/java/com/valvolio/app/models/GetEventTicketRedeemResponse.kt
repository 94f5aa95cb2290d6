/*
 * Holds a Gson-parsed reply with an optional title, a message and one ticket under the data key.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class GetEventTicketRedeemResponse(
    @SerializedName("title") val sTitle : String?,
    @SerializedName("message") val sMessage:String,
    @SerializedName("data") val data:EventTicketModel
)
