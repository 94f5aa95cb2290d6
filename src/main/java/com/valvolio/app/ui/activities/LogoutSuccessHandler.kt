/*
 * Forwards the full logout response to the activity's onLogoutSuccess without checking its status.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.LogoutResponse
import retrofit2.Response

internal class LogoutSuccessHandler(private val activity: HomeActivity) : (Response<LogoutResponse>) -> Unit {
    override fun invoke(p1: Response<LogoutResponse>) {
        activity.onLogoutSuccess(p1)
    }
}
