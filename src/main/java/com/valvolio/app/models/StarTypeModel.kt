package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/** Represents a single star type model.
 */
data class StarTypeModel(
    @SerializedName("star_type_id")
    val sStarTypeID: Int,

    @SerializedName("star_code")
    val sStarCode: String,

    @SerializedName("star_name")
    val sStarName: String,

    @SerializedName("created_at")
    val sCreatedAt: String,

    @SerializedName("updated_at")
    val sUpdatedAt: String,

    @SerializedName("star_amount")
    val sStarAmount: Int,

    @SerializedName("star_type_image_name")
    val sStarTypeImageName: String,
)
