// Stand-in for ExoPlayer 2, whose served versions lack the API called here: a seek bar drawn as a line, scrubbed by touch.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultTimeBar extends View implements TimeBar {
    private static final int UNPLAYED_COLOR = 0x33FFFFFF;

    private final List<OnScrubListener> listeners = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint();
    private int playedColor = Color.WHITE;
    private long position;
    private long duration;
    private boolean scrubbing;

    /**
     * Layout attributes are not read here: the bar is a fixed 4dp line with no scrubber handle and
     * no buffered segment, unlike the library's styleable bar.
     */
    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void addListener(OnScrubListener listener) {
        listeners.add(listener);
    }

    public void setPlayedColor(int playedColor) {
        this.playedColor = playedColor;
        invalidate();
    }

    /**
     * Ignored while the user scrubs.
     */
    public void setPosition(long position) {
        if (!scrubbing) {
            this.position = position;
            invalidate();
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float played = duration > 0 ? left + (right - left) * position / duration : left;
        float y = getHeight() / 2f;
        paint.setColor(UNPLAYED_COLOR);
        canvas.drawLine(played, y, right, y, paint);
        paint.setColor(playedColor);
        canvas.drawLine(left, y, played, y, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || duration <= 0) {
            return false;
        }
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingRight() - left;
        position = Math.max(0, Math.min(duration, (long) ((event.getX() - left) / width * duration)));
        switch (event.getActionMasked()) {
            // A press anywhere in the view starts scrubbing here, while the library first checks
            // that the touch lies on the bar.
            case MotionEvent.ACTION_DOWN:
                scrubbing = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                for (OnScrubListener listener : listeners) {
                    listener.onScrubStart(this, position);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                for (OnScrubListener listener : listeners) {
                    listener.onScrubMove(this, position);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrubbing = false;
                for (OnScrubListener listener : listeners) {
                    listener.onScrubStop(this, position, event.getActionMasked() == MotionEvent.ACTION_CANCEL);
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }
}
