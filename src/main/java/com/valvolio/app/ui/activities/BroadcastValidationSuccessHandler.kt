/*
 * Forwards the whole broadcast validation response to the activity's onValidateBroadcasterSuccess
 * without checking its status.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.ValidateBroadCastResponse
import retrofit2.Response

internal class BroadcastValidationSuccessHandler(private val activity: HomeActivity) : (Response<ValidateBroadCastResponse>) -> Unit {
    override fun invoke(p1: Response<ValidateBroadCastResponse>) {
        activity.onValidateBroadcasterSuccess(p1)
    }
}
