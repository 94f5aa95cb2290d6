package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * Gson writes both Doubles as plain JSON numbers next to event_id in one flat object.
 */
data class EventAccessLocationRequest(
    @SerializedName("event_id")
    val nEventID: Int, // You can name the variable whatever you want // just make sure to provide the correct name in serializedName as what server expects
    @SerializedName("latitude")
    val dLatitude: Double,
    @SerializedName("longitude")
    val dLongitude: Double
)
