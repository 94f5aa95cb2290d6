/*
 * Gson model reading one string from the JSON key "anon_id".
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class AnonymousIdResponse(
    @SerializedName("anon_id")
    val sAnonId: String
)
