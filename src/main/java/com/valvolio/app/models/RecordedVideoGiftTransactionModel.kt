/*
 * Gson maps the snake_case JSON keys onto these fields; only user_id and sum are declared
 * non-null, while the other payload fields may be absent.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * socketMessageModel has no SerializedName, so Gson matches it by its property name, and it alone
 * stays reassignable.
 */
data class RecordedVideoGiftTransactionModel (
    @SerializedName("user_id") val userID: Int,
    @SerializedName("username") val sUserName: String?,
    @SerializedName("avatar_file_name") val sAvatarFileName: String?,
    @SerializedName("amount") val nAmount: Int?,
    @SerializedName("message") val sMessage: String?,
    @SerializedName("star_type_image_name") val sStarTypeImageName: String?,
    @SerializedName("sum") val nSum: Int,
    var socketMessageModel: SocketMessageModel?)
