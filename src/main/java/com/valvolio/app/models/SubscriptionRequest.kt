/*
 * Holds the purchase details for a subscription request, which Gson writes under each field's
 * @SerializedName key.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * With Gson's default settings, a null broadcast session id is left out of the output.
 */
data class SubscriptionRequest(
    @SerializedName("orderId") val sOrderId: String,
    @SerializedName("productId") val sProductId: String,
    @SerializedName("broadcast_session_id") val nBroadcastSessionID: Int? = null,
    @SerializedName("purchaseToken") val sPurchaseToken: String,
    @SerializedName("restore") val restore: Boolean
)
