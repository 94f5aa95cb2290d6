// Stand-in for ExoPlayer 2, whose served versions lack the API called here: a debug event logger.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class EventLogger {

    public EventLogger(DefaultTrackSelector trackSelector) {
    }
}
