// Stand-in for the real-time streaming SDK, which is not served: a stream with one video and one audio track.
package com.brameren.pcast;

public final class MediaStream {
    private final MediaStreamTrack[] videoTracks = {new MediaStreamTrack()};
    private final MediaStreamTrack[] audioTracks = {new MediaStreamTrack()};

    public MediaStreamTrack[] getVideoTracks() {
        return videoTracks;
    }

    public MediaStreamTrack[] getAudioTracks() {
        return audioTracks;
    }

    public Renderer createRenderer() {
        return new Renderer();
    }

    /**
     * Nothing is captured or received, so there is nothing to stop.
     */
    public void stop() {
    }
}
