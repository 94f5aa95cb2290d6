/*
 * Extracts the data of an UpdateCommunityCommentResponse body as CommunityThreadComments. A
 * missing body, as for a non-2xx status, or missing data yields null instead.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.CommunityThreadComments
import com.valvolio.app.models.UpdateCommunityCommentResponse

import io.reactivex.functions.Function

import retrofit2.Response

internal object UpdateCommentDataMapper : Function<Response<UpdateCommunityCommentResponse>, CommunityThreadComments> {
    override fun apply(response: Response<UpdateCommunityCommentResponse>): CommunityThreadComments? {
        return response.body()?.data
    }
}
