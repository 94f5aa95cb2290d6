/*
 * Unwraps a Retrofit public-user response to its user profile for an RxJava map step, giving null
 * when the body or the profile is missing.
 */
package com.valvolio.app.ui.fragments

import com.valvolio.app.models.PublicUserResponse
import com.valvolio.app.models.UserProfile

import io.reactivex.functions.Function

import retrofit2.Response

object PublicUserProfileMapper : Function<Response<PublicUserResponse>, UserProfile?> {

    override fun apply(response: Response<PublicUserResponse>): UserProfile? {
        return response.body()?.userProfile
    }
}
