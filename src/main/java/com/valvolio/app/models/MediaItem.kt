/*
 * Wraps a TinyGif that Gson reads from the tinygif JSON key.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class MediaItem(
    @SerializedName("tinygif")
    val tinygif: TinyGif
) : Serializable
