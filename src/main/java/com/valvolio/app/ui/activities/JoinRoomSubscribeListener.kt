/*
 * Forwards member-stream subscription results to the audience activity: failure goes to its
 * broadcaster error handler, success shows the second video container on the UI thread, and a
 * render reset restarts the renderer.
 */
package com.valvolio.app.ui.activities

import android.view.View
import com.brameren.pcast.Renderer
import com.brameren.pcast.android.AndroidVideoRenderSurface
import com.valvolio.app.helper.phenix.PhenixSubscriber

class JoinRoomSubscribeListener(private val activity: LiveSessionAudienceActivity) : PhenixSubscriber.SubscribeToMemberStreamListener {
    override fun subscribeToMemberStreamFailure(error: Boolean) {
        activity.broadcasterConnectionError(error)
    }

    override fun subscribeToMemberStreamSuccess(success: Boolean) {
        activity.runOnUiThread {
            activity.flSecondVideoViewContainer!!.visibility = View.VISIBLE
        }
    }

    override fun resetRender(renderer: Renderer) {
        // The holder is null if the container is absent; it is saved on the activity and then
        // wrapped as the render surface.
        activity.phenixRendererSecondSurfaceViewSurfaceHolder = activity.flSecondVideoViewContainer?.holder
        renderer.start(AndroidVideoRenderSurface(activity.phenixRendererSecondSurfaceViewSurfaceHolder))
    }
}
