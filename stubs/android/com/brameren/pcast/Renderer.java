// Stand-in for the real-time streaming SDK, which is not served: a renderer that starts and stops; no video is drawn.
package com.brameren.pcast;

import com.brameren.pcast.android.AndroidLastFrameRenderedCallback;

public final class Renderer {
    private VideoRenderSurface surface;

    public void start(VideoRenderSurface surface) {
        this.surface = surface;
    }

    public void stop() {
        surface = null;
    }

    /**
     * Null: no video is decoded, so its size is unknown.
     */
    public Dimensions getVideoDisplayDimensions() {
        return null;
    }

    /**
     * No frames flow, so the callback is never called.
     */
    public void setFrameReadyCallback(MediaStreamTrack track, FrameReadyForProcessingCallback callback) {
    }

    /**
     * No frame is ever rendered, so there is no last frame to hand to the callback.
     */
    public void setLastVideoFrameRenderedReceivedCallback(AndroidLastFrameRenderedCallback callback) {
    }

    public void requestLastVideoFrameRendered() {
    }

    public interface FrameReadyForProcessingCallback {
        void onEvent(FrameNotification notification);
    }
}
