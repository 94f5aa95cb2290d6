/*
 * Gson-mapped pair of value and asset strings that also implements Java Serializable, so instances
 * can be serialized whole.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ServerAsset(
    @SerializedName("value") val value: String,
    @SerializedName("asset") val asset: String
) : Serializable
