// Stand-in for ExoPlayer 2, whose served versions lack the API called here: a player's view. No video is drawn; its
// controls are the children the layout gives it, found by the ids exo_position (a TextView with the
// position) and exo_progress (a DefaultTimeBar that seeks), as the library's controller names them.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.Locale;

public class PlayerView extends FrameLayout {
    private final Runnable updateProgress = this::updateProgress;
    private final int positionId;
    private final int progressId;
    private SimpleExoPlayer player;
    private int resizeMode;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        positionId = getResources().getIdentifier("exo_position", "id", context.getPackageName());
        progressId = getResources().getIdentifier("exo_progress", "id", context.getPackageName());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DefaultTimeBar timeBar = findViewById(progressId);
        if (timeBar == null) {
            return;
        }
        timeBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar bar, long position) {
            }

            @Override
            public void onScrubMove(TimeBar bar, long position) {
            }

            @Override
            public void onScrubStop(TimeBar bar, long position, boolean canceled) {
                if (!canceled && player != null) {
                    player.seekTo(position);
                    updateProgress();
                }
            }
        });
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        updateProgress();
    }

    public void setUseController(boolean useController) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(useController ? VISIBLE : GONE);
        }
    }

    // The controls are plain children, always shown while the controller is used.
    public void setControllerAutoShow(boolean controllerAutoShow) {
    }

    public void showController() {
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
    }

    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
    }

    /**
     * No video is decoded, so there is no aspect ratio to report.
     */
    public void setAspectRatioListener(AspectRatioFrameLayout.AspectRatioListener listener) {
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    /**
     * Shows the position and duration, again at the next whole second of the position.
     */
    private void updateProgress() {
        removeCallbacks(updateProgress);
        if (player == null) {
            return;
        }
        long position = player.getCurrentPosition();
        TextView positionView = findViewById(positionId);
        if (positionView != null) {
            long seconds = position / 1000;
            positionView.setText(seconds >= 3600
                    ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                    : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        }
        DefaultTimeBar timeBar = findViewById(progressId);
        if (timeBar != null) {
            timeBar.setDuration(player.getDuration());
            timeBar.setPosition(position);
        }
        postDelayed(updateProgress, 1000 - position % 1000);
    }
}
