package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/** Model representing the viewer's session data.
 * Includes stars and likes.
 */
data class StartAudienceModel(
    @SerializedName("stars")
    val giftList: List<GiftTransactionModel>,

    @SerializedName("likes")
    val likeModel: LikeModel
)
