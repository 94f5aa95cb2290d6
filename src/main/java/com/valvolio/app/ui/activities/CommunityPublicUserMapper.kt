/*
 * Extracts the user profile from a public-user Retrofit response, or null when there is no body,
 * as on non-2xx replies, or no profile.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.PublicUserResponse
import com.valvolio.app.models.UserProfile
import io.reactivex.functions.Function
import retrofit2.Response

internal object CommunityPublicUserMapper : Function<Response<PublicUserResponse>, UserProfile> {
    override fun apply(t: Response<PublicUserResponse>): UserProfile? {
        return t.body()?.userProfile
    }

}
