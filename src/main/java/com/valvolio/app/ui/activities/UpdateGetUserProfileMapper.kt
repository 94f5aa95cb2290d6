/*
 * Takes the userProfile from an UpdateGetUserResponse body. A missing body, as for a non-2xx
 * status, or a missing profile yields null.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.UpdateGetUserResponse
import com.valvolio.app.models.UserProfile

import io.reactivex.functions.Function

import retrofit2.Response

internal object UpdateGetUserProfileMapper : Function<Response<UpdateGetUserResponse>, UserProfile?> {
    override fun apply(response: Response<UpdateGetUserResponse>): UserProfile? {
        return response.body()?.userProfile
    }
}
