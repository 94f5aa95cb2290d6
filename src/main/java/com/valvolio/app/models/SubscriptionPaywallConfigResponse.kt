/*
 * Unwraps the paywall config from the top-level JSON data key when Gson parses the response.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class SubscriptionPaywallConfigResponse(
    @SerializedName("data") val subscriptionPaywallConfig: SubscriptionPaywallConfig
)
