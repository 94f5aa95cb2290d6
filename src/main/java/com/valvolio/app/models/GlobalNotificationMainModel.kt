/*
 * Display content of a global notification: nullable title and subtitle, non-null image URL and
 * banner color.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class GlobalNotificationMainModel(
    @SerializedName("title") val sTitle: String?,
    @SerializedName("subtitle") val sSubTitle: String?,
    @SerializedName("image_url") val sImageURL: String,
    @SerializedName("banner_color") val sBannerColor: String
)
