/*
 * Holds one subscription option for the paywall, decoded by Gson from snake_case JSON keys.
 * Besides the product and trial product ids, it carries two text sets, display_* and unprefixed,
 * plus compliant subheader variants, trial and active flags and an order position.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * Gson fills properties by reflection, so a key absent from the JSON leaves its property null, 0
 * or false even when the Kotlin type is non-null.
 */
data class SubscriptionPayWallDetails(

    @SerializedName("subscription_type_id") val nSubscriptionTypeId: Int,
    @SerializedName("product_id") val sProductId: String,
    @SerializedName("trial") val trial: Boolean,
    @SerializedName("trial_for") val sTrialFor: String?,
    @SerializedName("display_title") val sDisplayTitle: String,
    @SerializedName("display_price") val sDisplayPrice: String,
    @SerializedName("display_badge_message") val sDisplayBadgeMessage: String?,
    @SerializedName("display_subheader") val sDisplaySubHeader: String,
    @SerializedName("display_secondary_subheader") val sDisplaySecondarySubHeader: String,
    @SerializedName("active") val active: Boolean,
    @SerializedName("order_position") val nOrderPosition: Int,
    @SerializedName("display_compliant_subheader") val sDisplayCompliantSubHeader: String?,
    @SerializedName("display_compliant_secondary_subheader") val sDisplayCompliantSecondarySubHeader: String?,
    @SerializedName("trial_product_id") val sTrialProductId: String,
    @SerializedName("title") val sTitle: String,
    @SerializedName("price") val sPrice: String,
    @SerializedName("badge_message") val sBadgeMessage: String?,
    @SerializedName("subheader") val sSubheader: String,
    @SerializedName("secondary_subheader") val sSecondarySubHeader: String
)
