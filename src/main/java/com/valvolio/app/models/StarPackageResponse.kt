/*
 * Wraps a list of StarPackageModel entries under the data key, plus a message and an optional
 * title.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class StarPackageResponse(
    @SerializedName("message")
    val sMessage:String,

    @SerializedName("title")
    val sTitle: String?,
    @SerializedName("data")
    val starPackageModelList:List<StarPackageModel>
)
