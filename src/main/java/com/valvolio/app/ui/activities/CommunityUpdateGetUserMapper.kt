/*
 * Pulls the user profile out of an update-get-user Retrofit response, giving null when there is no
 * body, as on non-2xx replies, or no profile.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.UpdateGetUserResponse
import com.valvolio.app.models.UserProfile
import io.reactivex.functions.Function
import retrofit2.Response

internal object CommunityUpdateGetUserMapper : Function<Response<UpdateGetUserResponse>, UserProfile> {
    override fun apply(t: Response<UpdateGetUserResponse>): UserProfile? {
        return t.body()?.userProfile
    }

}
