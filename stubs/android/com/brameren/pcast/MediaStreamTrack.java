// Stand-in for the real-time streaming SDK, which is not served: an audio or video track of a stream.
package com.brameren.pcast;

import com.brameren.common.Disposable;

public final class MediaStreamTrack {

    /**
     * Nothing is sent, so there is no bandwidth to limit; disposing lifts nothing.
     */
    public Disposable limitBandwidth(long bandwidthLimit) {
        return () -> { };
    }
}
