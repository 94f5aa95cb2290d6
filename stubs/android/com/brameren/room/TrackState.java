// Stand-in for the real-time streaming SDK, which is not served: whether a stream's track is on.
package com.brameren.room;

public enum TrackState {
    ENABLED
}
