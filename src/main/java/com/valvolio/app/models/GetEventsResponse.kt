/*
 * Holds a Gson-parsed reply whose data key carries a list of events.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class GetEventsResponse(
    @SerializedName("message") val message:String,
    @SerializedName("data") val data:List<EventModel>
) {
}
