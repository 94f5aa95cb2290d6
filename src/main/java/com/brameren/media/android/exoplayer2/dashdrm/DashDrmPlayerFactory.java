/*
 * Builds a SimpleExoPlayer for one DASH manifest URL. createPlayer first asks DrmUtilities for a
 * Widevine session manager, which is null when the manifest names no license server. It then
 * chooses a track selector that is capped at 480p only when DRM is present and creates the player
 * with a RealTimeLoadControl. Next it wraps the player in a LatencyAdjuster, attaches the optional
 * EventLogger and prepares it with a DASH source whose chunk source, manifest parser and load
 * monitor all share that adjuster. One bandwidth meter per factory serves both chunk downloads and
 * adaptive selection.
 */
package com.brameren.media.android.exoplayer2.dashdrm;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.brameren.environment.Logger;
import com.brameren.media.android.exoplayer2.EventLogger;
import com.brameren.media.android.exoplayer2.ExoplayerFactory;
import com.brameren.system.PhenixRuntimeException;
import com.brameren.system.Utilities;

/**
 * Implementation of {@link ExoplayerFactory} for operating with Mpeg DASH source and optional DRM support.
 */
public final class DashDrmPlayerFactory implements ExoplayerFactory {

    private static final String TAG = DashDrmPlayerFactory.class.getSimpleName();

    /**
     * Handed to each LatencyAdjuster as its second constructor argument.
     */
    private static final boolean ENABLE_START_ADJUSTMENT_FEATURE = false;
    /**
     * Buffer target given to RealTimeLoadControl, in milliseconds.
     */
    private static final int BUFFER_TARGET_MS = 7000;
    /**
     * Minimum buffered media, in milliseconds, before adaptive selection may switch up to a higher
     * quality.
     */
    private static final int MIN_DURATION_FOR_QUALITY_INCREASE_MS = 5000;
    private static final int DRM_HOOK_MAX_VIDEO_HEIGHT = 480;

    private final String url;
    private final String userAgent;
    private final Context context;

    /**
     * Shared by the adaptive track selection and the chunk data source factory, so bandwidth
     * measured on chunk downloads drives quality choice. The manifest data source gets no meter
     * and does not feed it.
     */
    private final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    /**
     * Create Mpeg DASH player factory.
     *
     * @param context   current activity context
     * @param url       url to the Mpeg DASH stream manifest file
     * @param userAgent user agent name
     */
    public DashDrmPlayerFactory(Context context, String url, String userAgent) {
        this.userAgent = userAgent;
        this.url = url;
        this.context = context;
    }

    @Override
    public SimpleExoPlayer createPlayer(Handler workerThreadHandler, EventLogger eventLogger) {
        SimpleExoPlayer player;
        // The handler is required because DRM and media source events are delivered on it.
        Utilities.requireNonNull(workerThreadHandler);
        try {
            // The manifest is fetched and parsed here only to look for a license URL. A null
            // result means clear content, and that null decides both the renderers factory input
            // and the track selector cap.
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = DrmUtilities.createDrmSessionManager(
                    url, userAgent, workerThreadHandler, eventLogger);
            DefaultTrackSelector trackSelector = createTrackSelector(drmSessionManager != null);
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context, drmSessionManager),
                    trackSelector, new RealTimeLoadControl(BUFFER_TARGET_MS));
        } catch (UnsupportedDrmException e) {
            // Only an unsupported DRM scheme escapes as an exception here; manifest read and parse
            // failures have already become a null session manager inside DrmUtilities.
            throw new PhenixRuntimeException("DRM scheme not supported.", e);
        }
        LatencyAdjuster latencyAdjuster = new LatencyAdjuster(player, ENABLE_START_ADJUSTMENT_FEATURE);
        // With a null logger nothing is registered on the player, and the null still goes to
        // ChunkLoadMonitor, which then forwards nothing.
        if (eventLogger != null) {
            player.addAudioDebugListener(eventLogger);
            player.addVideoDebugListener(eventLogger);
            player.addListener(eventLogger);
            player.addVideoListener(eventLogger);
            player.addMetadataOutput(eventLogger);
            latencyAdjuster.setLatencyEventListener(eventLogger);
        }
        // Preparation starts before the player is returned, so the caller only needs to attach a
        // surface and set playWhenReady.
        player.prepare(buildDashMediaSource(url, latencyAdjuster, workerThreadHandler, eventLogger));
        return player;
    }

    private DefaultTrackSelector createTrackSelector(boolean hasDrm) {
        final DefaultTrackSelector trackSelector = createTrackSelector();
        if (hasDrm) {
            // Limit maximum video quality when DRM is used
            DefaultTrackSelector.Parameters params = trackSelector.getParameters()
                    .withMaxVideoSize(Integer.MAX_VALUE, DRM_HOOK_MAX_VIDEO_HEIGHT);
            trackSelector.setParameters(params);
            Logger.warn(TAG, "Max quality was reduced to [" + DRM_HOOK_MAX_VIDEO_HEIGHT +  "p]");
        }
        return trackSelector;
    }

    private DefaultTrackSelector createTrackSelector() {
        AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(
                        bandwidthMeter,
                        AdaptiveTrackSelection.DEFAULT_MAX_INITIAL_BITRATE,
                        MIN_DURATION_FOR_QUALITY_INCREASE_MS,
                        Integer.MAX_VALUE,
                        Integer.MAX_VALUE,
                        AdaptiveTrackSelection.DEFAULT_BANDWIDTH_FRACTION);
        return new DefaultTrackSelector(adaptiveTrackSelectionFactory);
    }

    private DashMediaSource buildDashMediaSource(String url, LatencyAdjuster latencyAdjuster,
                                                 Handler mainHandler, MediaSourceEventListener eventListener) {
        // The chunk source factory gets the metered data source, while the manifest factory gets
        // one with a null listener. The handler named mainHandler is the worker handler from
        // createPlayer, so source events arrive on the worker thread.
        return new DashMediaSource.Factory(
                new PhenixDashChunkSource(
                        new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter),
                        latencyAdjuster),
                new DefaultHttpDataSourceFactory(userAgent, null))
                .setManifestParser(new PhenixManifestParser(latencyAdjuster))
                .createMediaSource(Uri.parse(url), mainHandler, new ChunkLoadMonitor(latencyAdjuster, eventListener));
    }

}
