// Stand-in for ExoPlayer 2, whose served versions lack the API called here: a playback failure.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;

    public final int type;

    public ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    /**
     * Only for TYPE_SOURCE, whose cause is an IOException.
     */
    public IOException getSourceException() {
        return (IOException) getCause();
    }
}
