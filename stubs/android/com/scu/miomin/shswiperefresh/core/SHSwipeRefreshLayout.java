// Stand-in for SHSwipeRefreshLayout (not served): pulling its content down past a trigger calls onRefresh,
// pulling it up at its end calls onLoading (load more), each until finishRefresh/finishLoadmore.
package com.scu.miomin.shswiperefresh.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SHSwipeRefreshLayout extends FrameLayout {
    private static final int OVER_TRIGGER_POINT = 1;
    private static final int NOT_OVER_TRIGGER_POINT = 2;

    public interface SHSOnRefreshListener {
        void onRefresh();

        void onLoading();

        void onRefreshPulStateChange(float distance, int pullState);

        void onLoadmorePullStateChange(float distance, int pullState);
    }

    private final int touchSlop;
    private final float trigger;
    private SHSOnRefreshListener listener;
    private boolean loadmoreEnable = true;
    private View footer;
    private float startY;
    private float distance;
    /** 1 while pulling down to refresh, -1 while pulling up to load more, 0 otherwise. */
    private int direction;
    private boolean busy;

    public SHSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = 64 * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(SHSOnRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoadmoreEnable(boolean loadmoreEnable) {
        this.loadmoreEnable = loadmoreEnable;
    }

    public void setFooterView(View view) {
        removeView(footer);
        footer = view;
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void finishRefresh() {
        reset();
    }

    public void finishLoadmore() {
        reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startPull(ev.getY() - startY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (busy || direction == 0 && !startPull(ev.getY() - startY)) {
                    return true;
                }
                distance = Math.max(0f, (ev.getY() - startY) * direction);
                getChildAt(0).setTranslationY(direction * distance / 2);
                int state = distance >= trigger ? OVER_TRIGGER_POINT : NOT_OVER_TRIGGER_POINT;
                if (listener != null) {
                    if (direction > 0) {
                        listener.onRefreshPulStateChange(distance, state);
                    } else {
                        listener.onLoadmorePullStateChange(distance, state);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (direction == 0 || busy) {
                    return true;
                }
                if (distance < trigger || listener == null) {
                    reset();
                } else if (direction > 0) {
                    busy = true;
                    listener.onRefresh();
                } else {
                    busy = true;
                    listener.onLoading();
                }
                return true;
            default:
                return true;
        }
    }

    private boolean startPull(float dy) {
        View content = getChildAt(0);
        if (busy || content == null || content == footer) {
            return false;
        }
        if (dy > touchSlop && !content.canScrollVertically(-1)) {
            direction = 1;
        } else if (dy < -touchSlop && loadmoreEnable && !content.canScrollVertically(1)) {
            direction = -1;
            if (footer != null) {
                footer.setVisibility(VISIBLE);
            }
        }
        return direction != 0;
    }

    private void reset() {
        busy = false;
        direction = 0;
        distance = 0;
        if (getChildAt(0) != null) {
            getChildAt(0).setTranslationY(0);
        }
        if (footer != null) {
            footer.setVisibility(GONE);
        }
    }
}
