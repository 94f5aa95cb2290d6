package com.valvolio.app.ui.activities

import com.valvolio.app.models.CommunityThreadComments
import com.valvolio.app.models.UpdateCommunityCommentResponse

import io.reactivex.functions.Function

import retrofit2.Response

/**
 * Does the same extraction as UpdateCommentDataMapper: the data of the
 * UpdateCommunityCommentResponse body, or null when the body or its data is missing.
 */
internal object UpdateCommentRetryDataMapper : Function<Response<UpdateCommunityCommentResponse>, CommunityThreadComments> {
    override fun apply(response: Response<UpdateCommunityCommentResponse>): CommunityThreadComments? {
        return response.body()?.data
    }
}
