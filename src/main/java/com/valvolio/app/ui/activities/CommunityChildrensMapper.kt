/*
 * Unwraps a Retrofit comment-children response into its data field for use as an RxJava mapping
 * function, giving null when there is no body, as on non-2xx replies, or no data.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.CommunityCommentChildrens
import com.valvolio.app.models.CommunityCommentGetChildrenResponse
import io.reactivex.functions.Function
import retrofit2.Response

internal object CommunityChildrensMapper : Function<Response<CommunityCommentGetChildrenResponse>, CommunityCommentChildrens> {
    override fun apply(t: Response<CommunityCommentGetChildrenResponse>): CommunityCommentChildrens? {
        return t.body()?.data
    }

}
