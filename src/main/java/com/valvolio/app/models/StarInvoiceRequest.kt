/*
 * Gson writes these fields under snake_case keys; star_package_id is a String here, while
 * StarPackageModel reads it as an Int.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class StarInvoiceRequest(
    @SerializedName("wallet_id")
    val nWalletID: Int,
    @SerializedName("star_package_id")
    val nStarPackageID: String,
    @SerializedName("total_paid")
    val nTotalPaid: Int,
    @SerializedName("receipt")
    val sReceipt: String
)
