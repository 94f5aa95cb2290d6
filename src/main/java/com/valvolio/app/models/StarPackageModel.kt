/*
 * One entry from StarPackageResponse's data list, decoded by Gson; the cash and star amounts are
 * Ints and both timestamps stay raw Strings.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * All seven fields have non-null types, unlike the nullable titles in the response classes.
 */
data class StarPackageModel(

    @SerializedName("star_package_id")
    val nStarPackageID: Int,
    @SerializedName("star_package_code")
    val sStarPackageCode:String,
    @SerializedName("created_at")
    val sCreatedAT:String,

    @SerializedName("updated_at")
    val sUpdatedAT:String,

    @SerializedName("cash_value")
    val nCashValue:Int,

    @SerializedName("star_amount")
    val nStarAmount:Int,

    @SerializedName("star_bonus_amount")
    val nStarBonusAmount:Int
)
