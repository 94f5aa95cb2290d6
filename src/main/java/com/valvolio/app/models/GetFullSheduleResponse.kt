/*
 * Holds a Gson-parsed reply whose data key carries a list of FullSheduleModel entries.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class GetFullSheduleResponse(
    @SerializedName("message") val message:String,
    @SerializedName("data") val data:List<FullSheduleModel>
) {
}
