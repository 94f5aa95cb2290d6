/*
 * Reduces a Retrofit event-list response to its data list, or to null when the body is null, as
 * Retrofit returns for unsuccessful HTTP responses.
 */
package com.valvolio.app.ui.fragments

import com.valvolio.app.models.EventModel
import com.valvolio.app.models.GetEventsResponse
import io.reactivex.functions.Function
import retrofit2.Response

object EventListMapper : Function<Response<GetEventsResponse>, List<EventModel>?> {
    @Throws(Exception::class)
    override fun apply(response: Response<GetEventsResponse>): List<EventModel>? {
        val response = response.body()

        if (response != null) {
            return response.data
        }

        return null
    }
}
