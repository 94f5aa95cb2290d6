/*
 * Gson maps snake_case JSON keys onto one gift transaction, plus an optional Sendbird BaseMessage.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName
import com.sendbird.android.BaseMessage

data class GiftTransactionModel(
    @SerializedName("user_id") val userID: Int,
    @SerializedName("username") val sUserName: String?,
    @SerializedName("avatar_file_name") val sAvatarFileName: String?,
    @SerializedName("amount") val nAmount: Int?,
    @SerializedName("message") val sMessage: String?,
    @SerializedName("star_type_image_name") val sStarTypeImageName: String?,
    @SerializedName("sum") val nSum: Int,
    var baseMessage: BaseMessage?
)
