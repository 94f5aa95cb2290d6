// Stand-in for the real-time streaming SDK, which is not served: local camera and microphone media (nothing is captured).
package com.brameren.pcast;

public final class UserMediaStream {
    private final MediaStream mediaStream = new MediaStream();
    private UserMediaOptions options;

    public UserMediaStream(UserMediaOptions options) {
        this.options = options;
    }

    public MediaStream getMediaStream() {
        return mediaStream;
    }

    public void applyOptions(UserMediaOptions options) {
        this.options = options;
    }

    /**
     * No frames are captured, so the callback is never called.
     */
    public void setFrameReadyCallback(MediaStreamTrack track, FrameReadyForProcessingCallback callback) {
    }

    public interface FrameReadyForProcessingCallback {
        void onEvent(FrameNotification notification);
    }
}
