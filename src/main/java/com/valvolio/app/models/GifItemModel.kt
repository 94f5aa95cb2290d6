/*
 * One GIF read from JSON, with nullable itemurl, id, title and url, plus a mutable "media" list of
 * MediaItem; Serializable.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GifItemModel(
    @SerializedName("itemurl") val sItemurl: String?,
    @SerializedName("id") val sGifID: String?,
    @SerializedName("title") val sTitle: String?,
    @SerializedName("url") val sUrl: String?,
    @SerializedName("media") val sMedia: MutableList<MediaItem>
) : Serializable
