package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Model for a web link
 */

data class WebLinkModel(
        @SerializedName("url") val sURL: String,
        @SerializedName("title") val sTitle: String,
        @SerializedName("redirect_uri") val sRedirectUri: String?,
        @SerializedName("icon_url") val sIconURL: String
) :Serializable
