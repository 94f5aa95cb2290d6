// Stand-in for the real-time streaming SDK, which is not served: reports the latency measured from chunk loads.
package com.brameren.media.android.exoplayer2.dashdrm;

import android.os.Message;

import com.google.android.exoplayer2.SimpleExoPlayer;

public final class LatencyAdjuster {
    /**
     * Message carrying the load time in milliseconds (a Long) of the first video chunk.
     */
    private static final int FIRST_VIDEO_CHUNK_LOADED = 2;

    private final SimpleExoPlayer player;
    private final boolean startAdjustmentEnabled;
    private LatencyEventListener latencyEventListener;

    public LatencyAdjuster(SimpleExoPlayer player, boolean startAdjustmentEnabled) {
        this.player = player;
        this.startAdjustmentEnabled = startAdjustmentEnabled;
    }

    public void setLatencyEventListener(LatencyEventListener latencyEventListener) {
        this.latencyEventListener = latencyEventListener;
    }

    public void sendMessage(Message message) {
        if (message.what == FIRST_VIDEO_CHUNK_LOADED && latencyEventListener != null) {
            latencyEventListener.onLatencyChanged((Long) message.obj);
        }
    }

    public interface LatencyEventListener {
        void onLatencyChanged(long latencyMs);
    }
}
