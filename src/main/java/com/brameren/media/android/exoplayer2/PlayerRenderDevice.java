/*
 * Drives one SimpleExoPlayer for a render device, keeping every player call on a dedicated worker
 * looper and turning player states into RenderDevicePlaybackStatus events for the caller's
 * listener. The constructor starts the thread, and prepare posts creation of the player through
 * ExoplayerFactory. play, stop and release post their work to the same queue, so they run after
 * creation only when prepare was called first. Because the player is built inside that looper, its
 * state and error callbacks reach ExoToPhenixStateForwarder on the worker thread too.
 */
package com.brameren.media.android.exoplayer2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.brameren.media.IRenderDeviceListener;
import com.brameren.media.RenderDevicePlaybackStatus;
import com.brameren.media.android.IPlayerRenderDevice;

/**
 * All player work, including release, runs on a private HandlerThread.
 * The player field is assigned only inside the task posted by prepare.
 */
final class PlayerRenderDevice implements IPlayerRenderDevice {

    /**
     * Delay before the worker thread is quit after release. It leaves time for the queued release
     * task to run, since quitting a looper drops messages still waiting in it.
     */
    private static final int CLOSE_WORKER_THREAD_DELAY_MILLIS = 2000;

    /**
     * Used only to schedule the delayed quit, keeping that step outside the worker queue it shuts
     * down.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private final HandlerThread handlerThread = new HandlerThread("Exoplayer 2 handler thread");
    private final ExoplayerFactory playerFactory;
    private final IRenderDeviceListener renderDeviceListener;
    private final Handler workerThreadHandler;

    private SurfaceHolder surfaceHolder;
    /**
     * Null until the prepare task has run on the worker thread; play, stop and release all
     * dereference it inside their posted tasks.
     */
    private SimpleExoPlayer player;

    /**
     * Create a new Exoplayer based RenderDevice.
     *
     * @param playerFactory       factory which is responsible for creating new player instance
     * @param surfaceHolder       android SurfaceHolder in which video will be rendered
     * @param renderDeviceListener additional listener for various player states
     */
    public PlayerRenderDevice(ExoplayerFactory playerFactory, SurfaceHolder surfaceHolder, IRenderDeviceListener renderDeviceListener) {
        // The thread has to be started before getLooper, which returns null for a thread that is
        // not alive and would leave the Handler without a looper.
        this.handlerThread.start();
        this.workerThreadHandler = new Handler(handlerThread.getLooper());
        this.playerFactory = playerFactory;
        this.surfaceHolder = surfaceHolder;
        this.renderDeviceListener = renderDeviceListener;
    }

    /**
     * Prepares and initializes Exoplayer instance.
     */
    public final void prepare() {
        workerThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The worker handler is passed on so that DRM and media source events from the
                // factory are delivered on this same thread.
                player = playerFactory.createPlayer(workerThreadHandler, new EventLogger());
                player.addListener(new ExoToPhenixStateForwarder());
                player.setVideoSurfaceHolder(surfaceHolder);
            }
        });
    }

    @Override
    public void release() {
        // Runs on the worker thread. The surface reference is dropped before the player is released.
        workerThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                surfaceHolder = null;
                player.release();
            }
        });
        mainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs about two seconds after release was called; any task posted to the worker
                // after this point is not executed.
                handlerThread.quit();
            }
        }, CLOSE_WORKER_THREAD_DELAY_MILLIS);
    }

    @Override
    public void play() {
        workerThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                player.setPlayWhenReady(true);
            }
        });
    }

    @Override
    public void stop() {
        workerThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Stopping returns the player to idle, which the forwarder below reports as READY
                // rather than ENDED.
                player.stop();
            }
        });
    }

    private class ExoToPhenixStateForwarder extends Player.DefaultEventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // ENDED maps to ENDED, READY maps to PLAYING or PAUSED depending on playWhenReady, and
            // IDLE maps to READY. Buffering falls to default and sends nothing, so the last
            // reported status stays in place while buffering.
            switch (playbackState) {
                case Player.STATE_ENDED:
                    renderDeviceListener.onPlaybackStatusChanged(RenderDevicePlaybackStatus.ENDED);
                    break;
                case Player.STATE_READY:
                    if (playWhenReady) {
                        renderDeviceListener.onPlaybackStatusChanged(RenderDevicePlaybackStatus.PLAYING);
                    } else {
                        renderDeviceListener.onPlaybackStatusChanged(RenderDevicePlaybackStatus.PAUSED);
                    }
                    break;
                case Player.STATE_IDLE:
                    renderDeviceListener.onPlaybackStatusChanged(RenderDevicePlaybackStatus.READY);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Every player error is reported as permanent; the player is neither retried nor
            // released here.
            renderDeviceListener.onPermanentFailure(error);
        }
    }

}
