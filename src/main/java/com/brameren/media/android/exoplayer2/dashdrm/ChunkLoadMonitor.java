/*
 * Sits in the media source's event listener slot as a pass-through. Each load callback is
 * forwarded unchanged to an optional next listener. The first completed video media chunk also
 * produces one message for the LatencyAdjuster, carrying how long that chunk took to load. The
 * guarding flag is set once and never cleared, so a monitor reports at most one chunk;
 * DashDrmPlayerFactory builds a new monitor for every media source.
 */
package com.brameren.media.android.exoplayer2.dashdrm;

import android.os.Message;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.brameren.system.Utilities;

import java.io.IOException;

final class ChunkLoadMonitor implements MediaSourceEventListener {

    /**
     * May be null, for example when no EventLogger was supplied; every forwarding method checks
     * for that before calling it.
     */
    private final MediaSourceEventListener nextListener;
    private final LatencyAdjuster latencyAdjuster;

    /**
     * Written only from onLoadCompleted, which the media source calls on the handler it was built
     * with, so no locking is used.
     */
    private boolean isFirstVideoChunkLoaded = false;

    /**
     * Monitors chunk loading through exoplayer.
     *
     * @param latencyAdjuster - object for adjusting latency
     * @param nextListener - next exoplayer MediaSourceEventListener in process
     */
    ChunkLoadMonitor(LatencyAdjuster latencyAdjuster, MediaSourceEventListener nextListener) {
        // The adjuster goes through Utilities.requireNonNull, while the next listener is stored as
        // given, null included.
        this.latencyAdjuster = Utilities.requireNonNull(latencyAdjuster);
        this.nextListener = nextListener;
    }

    /**
     * Monitors chunk loading through exoplayer.
     *
     * @param latencyAdjuster - object for adjusting latency
     */
    ChunkLoadMonitor(LatencyAdjuster latencyAdjuster) {
        // With no next listener, callbacks are only observed for the latency message and are not
        // forwarded anywhere.
        this(latencyAdjuster, null);
    }

    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {
        if (nextListener != null) {
            nextListener.onLoadStarted(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData,
                    mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs);
        }
    }

    public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        if (nextListener != null) {
            // Forwarding comes before the latency check, so the next listener sees the completion
            // even on the call that triggers the message.
            nextListener.onLoadCompleted(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData,
                    mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded);
        }
        if (!isFirstVideoChunkLoaded) {
            // Both tests are needed: a video initialization segment has
            // DATA_TYPE_MEDIA_INITIALIZATION and an audio chunk has TRACK_TYPE_AUDIO, so neither
            // sets the flag. The first video media chunk that took 420 ms sends one message whose
            // payload is 420.
            if (dataType == C.DATA_TYPE_MEDIA && trackType == C.TRACK_TYPE_VIDEO) {
                isFirstVideoChunkLoaded = true;
                // Message code 2 is what the adjuster receives, and obj holds the duration
                // autoboxed, so the stored object is a Long.
                Message message = new Message();
                message.what = 2;
                message.obj = loadDurationMs;
                latencyAdjuster.sendMessage(message);
            }
        }
    }

    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        if (nextListener != null) {
            nextListener.onLoadCanceled(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData,
                    mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded);
        }
    }

    /**
     * Errors are only forwarded; a failed video chunk leaves the flag unset, so the next completed
     * one can still send the message.
     */
    public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {
        if (nextListener != null) {
            nextListener.onLoadError(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData,
                    mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded, error, wasCanceled);
        }
    }

    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {
        if (nextListener != null) {
            nextListener.onUpstreamDiscarded(trackType, mediaStartTimeMs, mediaEndTimeMs);
        }
    }

    public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {
        if (nextListener != null) {
            nextListener.onDownstreamFormatChanged(trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaTimeMs);
        }
    }
}
