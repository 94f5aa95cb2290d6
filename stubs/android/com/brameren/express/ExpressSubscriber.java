// Stand-in for the real-time streaming SDK, which is not served: a subscription to a member's stream (nothing is received).
package com.brameren.express;

import com.brameren.pcast.MediaStream;
import com.brameren.pcast.MediaStreamTrack;
import com.brameren.pcast.Renderer;
import com.brameren.pcast.RendererOptions;
import com.brameren.room.Stream;

public final class ExpressSubscriber {
    private final Stream stream;
    private final MediaStream mediaStream = new MediaStream();

    ExpressSubscriber(Stream stream) {
        this.stream = stream;
    }

    public MediaStreamTrack[] getVideoTracks() {
        return mediaStream.getVideoTracks();
    }

    public Renderer createRenderer(RendererOptions options) {
        return mediaStream.createRenderer();
    }

    public void stop() {
        mediaStream.stop();
    }
}
