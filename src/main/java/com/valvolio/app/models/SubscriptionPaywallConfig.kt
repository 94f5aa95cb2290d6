/*
 * Groups the paywall header, bullet texts, optional background image and the list of subscription
 * options in one Gson-parsed object marked Serializable.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SubscriptionPaywallConfig(

    @SerializedName("header") val header: String?,
    @SerializedName("bullets") val bullets: List<String>,
    @SerializedName("background_image") val backgroundImage: String?,
    @SerializedName("subscriptions") val subscriptionsList: List<SubscriptionPayWallDetails>
) : Serializable
