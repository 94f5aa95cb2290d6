/*
 * Carries one nullable broadcaster_id; default Gson leaves null fields out when serializing.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class GetSubscriptionPaywallConfigRequest(
    @SerializedName("broadcaster_id")
    val broadcasterId: Int?
)
