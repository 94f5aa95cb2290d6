/*
 * Maps a like-update Retrofit response to the CommunityLike in its data field, giving null when
 * there is no body or no data.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.CommunityLike
import com.valvolio.app.models.UpdateCommunityLikeResponse
import io.reactivex.functions.Function
import retrofit2.Response

internal
object CommunityLikeResponseMapper : Function<Response<UpdateCommunityLikeResponse>, CommunityLike?> {
    override
    fun apply(response: Response<UpdateCommunityLikeResponse>): CommunityLike? {
        return response.body()?.data
    }
}
