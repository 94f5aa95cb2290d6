// Stand-in for the real-time streaming SDK, which is not served: hears a render device's status and failures.
package com.brameren.media;

public interface IRenderDeviceListener {
    void onPlaybackStatusChanged(RenderDevicePlaybackStatus status);

    void onPermanentFailure(Exception error);
}
