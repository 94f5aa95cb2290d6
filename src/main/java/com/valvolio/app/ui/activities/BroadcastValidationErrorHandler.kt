/*
 * Passes a broadcast validation error to the activity's handleError.
 */
package com.valvolio.app.ui.activities

internal class BroadcastValidationErrorHandler(private val activity: HomeActivity) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        activity.handleError(p1)
    }
}
