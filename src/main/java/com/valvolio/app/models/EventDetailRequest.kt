package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * The request body is a one-key JSON object holding the event id as an integer.
 */
data class EventDetailRequest (
    @SerializedName("event_id")
    val nEventID: Int // You can name the variable whatever you want // just make sure to provide the correct name in serializedName as what server expects
)
