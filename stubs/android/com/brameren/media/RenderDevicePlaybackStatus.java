// Stand-in for the real-time streaming SDK, which is not served: playback status of a render device.
package com.brameren.media;

public enum RenderDevicePlaybackStatus {
    READY,
    PLAYING,
    PAUSED,
    ENDED
}
