package com.valvolio.app.ui.activities

import com.valvolio.app.models.CommunityFlaggingResponse
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * this class returns the body of the flag response for a post or comment
 */
internal object CommunityCommentFlagMapper : Function<Response<CommunityFlaggingResponse>, CommunityFlaggingResponse> {
    /**
     * Passes the whole body through unchanged, or null when there is none.
     */
    override fun apply(t: Response<CommunityFlaggingResponse>): CommunityFlaggingResponse? {
        return t.body()
    }

}
