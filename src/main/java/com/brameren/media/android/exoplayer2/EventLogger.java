/*
 * Serves as one catch-all listener for an ExoPlayer instance. It implements the player, metadata,
 * audio and video renderer, media source, DRM and latency callback interfaces, but most callbacks
 * have empty bodies. Only playback parameter changes, the start, completion, cancellation and
 * failure of each load, and latency changes are written to Logger. It holds no state besides the
 * tag, so one instance can be registered on several sources at once and nothing it logs depends on
 * the order of calls.
 */
package com.brameren.media.android.exoplayer2;

import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.brameren.environment.Logger;
import com.brameren.media.android.exoplayer2.dashdrm.LatencyAdjuster;

import java.io.IOException;

/**
 * Each callback either returns at once or writes a single log line, so it adds little work to
 * whichever thread delivers it. For load and DRM events that thread is the worker handler given to
 * DashDrmPlayerFactory.createPlayer.
 */
public class EventLogger implements Player.EventListener, MetadataOutput, AudioRendererEventListener, VideoRendererEventListener, MediaSourceEventListener, DefaultDrmSessionManager.EventListener, SimpleExoPlayer.VideoListener, LatencyAdjuster.LatencyEventListener {

    /**
     * Tag sent with every log line; it comes from the runtime class name, so it reads EventLogger.
     */
    private static final String TAG = EventLogger.class.getSimpleName();

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Do nothing
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Do nothing
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // String concatenation calls toString on the parameters object, so the logged text is
        // whatever PlaybackParameters prints; a null argument would appear as the word null rather
        // than throwing.
        Logger.debug(TAG, "Playback params changed: [" + playbackParameters + "]");
    }

    /**
     * Timeline and manifest updates, including refreshes of a live manifest, are not logged.
     */
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // Do nothing
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Do nothing
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // Do nothing
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        // Do nothing
    }

    /**
     * Player errors are not logged here; PlayerRenderDevice reports them to its render device
     * listener through a separate forwarder.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Do nothing
    }

    @Override
    public void onSeekProcessed() {
        // Do nothing
    }

    // MetadataOutput

    @Override
    public void onMetadata(Metadata metadata) {
        // Do nothing
    }

    // AudioRendererEventListener

    @Override
    public void onAudioEnabled(DecoderCounters counters) {
        // Do nothing
    }

    @Override
    public void onAudioSessionId(int sessionId) {
        // Do nothing
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        // Do nothing
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        // Do nothing
    }

    @Override
    public void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        // Do nothing
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
        // Do nothing
    }

    // VideoRendererEventListener

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
        // Do nothing
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        // Do nothing
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        // Do nothing
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
        // Do nothing
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        // Do nothing
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Do nothing
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        // Do nothing
    }

    @Override
    public void onRenderedFirstFrame() {
        // Do nothing
    }

    // MediaSourceEventListener

    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {
        // Only the last path segment of the request URI is logged, so a chunk at
        // .../video/seg-12.m4s shows as seg-12.m4s; a URI with no path segments prints null.
        Logger.debug(TAG, "Start loading: [" + dataSpec.uri.getLastPathSegment() + "]");
    }

    public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        // String.format with %s writes the long duration as plain decimal, so a 350 ms load of
        // seg-12.m4s gives Finished loading: [seg-12.m4s] (in [350ms]).
        Logger.debug(TAG, String.format("Finished loading: [%s] (in [%sms])", dataSpec.uri.getLastPathSegment(), loadDurationMs));
    }

    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        // The duration and byte count passed in are not included, only the segment name.
        Logger.debug(TAG, "Canceled loading: [" + dataSpec.uri.getLastPathSegment() + "]");
    }

    public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {
        // Failures are logged one level above the other load events, but the IOException itself
        // and the wasCanceled flag are left out of the message.
        Logger.info(TAG, "Error loading: [" + dataSpec.uri.getLastPathSegment() + "]");
    }

    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {
        // Do nothing
    }

    /**
     * Format switches seen downstream are not logged, so quality changes are visible only through
     * the names of loaded segments.
     */
    public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {
        // Do nothing
    }

    // DefaultDrmSessionManager.EventListener

    @Override
    public void onDrmKeysLoaded() {
        // Do nothing
    }

    /**
     * DashDrmPlayerFactory hands this logger to the DRM session manager, so DRM failures arrive
     * here and are dropped without a log line.
     */
    @Override
    public void onDrmSessionManagerError(Exception error) {
        // Do nothing
    }

    @Override
    public void onDrmKeysRestored() {
        // Do nothing
    }

    @Override
    public void onDrmKeysRemoved() {
        // Do nothing
    }

    // LatencyEventListener

    @Override
    public void onLatencyChanged(long latencyMs) {
        // Reached once DashDrmPlayerFactory has set this logger as the LatencyAdjuster's latency
        // listener; the value is printed as received, in milliseconds.
        Logger.debug(TAG, "Latency changed: [" + latencyMs + " ms]");
    }

}
