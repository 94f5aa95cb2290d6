// Stand-in for the real-time streaming SDK, which is not served: makes the player a render device drives.
package com.brameren.media.android.exoplayer2;

import android.os.Handler;

import com.google.android.exoplayer2.SimpleExoPlayer;

public interface ExoplayerFactory {
    SimpleExoPlayer createPlayer(Handler workerThreadHandler, EventLogger eventLogger);
}
