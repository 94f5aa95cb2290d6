/*
 * Maps an event's JSON keys to fields, keeping start and end times as Long values.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only the resource URL may be null; Serializable allows Java serialization.
 */
data class EventModel(
    @SerializedName("event_id")
    val nEventID: Int,
    @SerializedName("event_title")
    val sEventTitle: String,
    @SerializedName("event_start")
    val lEventStart: Long,
    @SerializedName("event_end")
    val lEventEnd: Long,
    @SerializedName("resource_url")
    val sResourceURL: String?
) : Serializable
