/*
 * Wraps a redeem code, which Gson serializes under the key code.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class EventTicketRedeemRequest (
    @SerializedName("code")
    val sRedeemCode: String
)
