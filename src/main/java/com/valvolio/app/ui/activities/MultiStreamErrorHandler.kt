/*
 * Passes a multi-stream request failure to the activity's error handler.
 */
package com.valvolio.app.ui.activities

internal class MultiStreamErrorHandler(
    private val activity: LiveSessionAudienceActivity
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        activity.handleError(throwable)
    }
}
