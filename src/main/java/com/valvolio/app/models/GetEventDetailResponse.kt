/*
 * Holds a Gson-parsed reply with a message and one event's detail under the data key.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class GetEventDetailResponse(
    @SerializedName("message") val message:String,
                              @SerializedName("data") val data:EventDetailModel) {
}
