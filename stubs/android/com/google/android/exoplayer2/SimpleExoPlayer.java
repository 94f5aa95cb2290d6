// Stand-in for ExoPlayer 2, whose served versions lack the API called here: a player that decodes nothing; its position runs with the clock while it plays.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {
    /**
     * Every source lasts this long: nothing is loaded, so its real length is unknown.
     */
    private static final long DURATION_MS = 10 * 60 * 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfMedia = () -> update(Player.STATE_ENDED, getPlayWhenReady(), DURATION_MS);

    private MediaSource mediaSource;
    private int state = Player.STATE_IDLE;
    private boolean playWhenReady;
    /**
     * The position at positionClockMs; it advances with the clock only while READY and playWhenReady.
     */
    private long positionMs;
    private long positionClockMs;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    // Nothing is decoded, so these listeners hear nothing.
    public void addAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void addVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void addVideoListener(VideoListener listener) {
    }

    public void addMetadataOutput(MetadataOutput output) {
    }

    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
    }

    /**
     * No video is decoded, so there is no video format.
     */
    public Format getVideoFormat() {
        return null;
    }

    /**
     * Starts at 0 and buffers; the source is ready on the next turn of the main looper.
     */
    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        update(Player.STATE_BUFFERING, getPlayWhenReady(), 0);
        mainHandler.post(() -> {
            if (getPlaybackState() == Player.STATE_BUFFERING) {
                update(Player.STATE_READY, getPlayWhenReady(), getCurrentPosition());
            }
        });
    }

    public synchronized int getPlaybackState() {
        return state;
    }

    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        update(getPlaybackState(), playWhenReady, getCurrentPosition());
    }

    public void seekTo(long positionMs) {
        int playbackState = getPlaybackState();
        update(playbackState == Player.STATE_ENDED ? Player.STATE_READY : playbackState, getPlayWhenReady(),
                Math.max(0, Math.min(positionMs, DURATION_MS)));
    }

    public synchronized long getCurrentPosition() {
        long elapsedMs = isPlaying() ? SystemClock.elapsedRealtime() - positionClockMs : 0;
        return Math.min(positionMs + elapsedMs, DURATION_MS);
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public long getDuration() {
        return DURATION_MS;
    }

    public void stop() {
        update(Player.STATE_IDLE, getPlayWhenReady(), getCurrentPosition());
    }

    public void release() {
        stop();
        listeners.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private boolean isPlaying() {
        return playWhenReady && state == Player.STATE_READY;
    }

    /**
     * Sets state, playWhenReady and position, schedules the end of the media while playing and
     * tells the listeners on the main looper when state or playWhenReady changed.
     */
    private synchronized void update(int newState, boolean newPlayWhenReady, long newPositionMs) {
        boolean changed = newState != state || newPlayWhenReady != playWhenReady;
        state = newState;
        playWhenReady = newPlayWhenReady;
        positionMs = newPositionMs;
        positionClockMs = SystemClock.elapsedRealtime();
        mainHandler.removeCallbacks(endOfMedia);
        if (isPlaying()) {
            mainHandler.postDelayed(endOfMedia, DURATION_MS - positionMs);
        }
        if (changed) {
            mainHandler.post(() -> {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerStateChanged(newPlayWhenReady, newState);
                }
            });
        }
    }

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }
}
