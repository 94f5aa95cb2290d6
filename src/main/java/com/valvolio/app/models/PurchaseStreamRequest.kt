/*
 * Carries the integer broadcast session ID under the JSON key broadcast_session_id.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class PurchaseStreamRequest(
    @SerializedName("broadcast_session_id")
    val sBroadcastSessionId: Int
)
