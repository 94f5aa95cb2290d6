/*
 * Function object that passes a Retrofit multi-stream response to the activity, which does all
 * handling of it.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.MultiStreamResponse
import retrofit2.Response

internal class MultiStreamResponseHandler(
    private val activity: LiveSessionAudienceActivity
) : (Response<MultiStreamResponse>) -> Unit {

    override fun invoke(response: Response<MultiStreamResponse>) {
        activity.handleMultiStreamResponse(response)
    }
}
