/*
 * Passes a logout error to the activity's handleError.
 */
package com.valvolio.app.ui.activities

class LogoutErrorHandler(private val activity: HomeActivity) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        activity.handleError(p1)
    }
}
