/*
 * Maps GIF url, preview and dims JSON through Gson, and is Serializable for Java serialization.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The generated equals compares dims by array reference, not by its contents.
 */
data class TinyGif(
    @SerializedName("url") val gifUrl: String?,
    @SerializedName("preview") val sPreview: String?,
    @SerializedName("dims") val dimension: Array<Int?>
) : Serializable
