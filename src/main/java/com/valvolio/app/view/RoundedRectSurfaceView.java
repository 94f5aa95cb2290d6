/*
 * Clips everything the superclass draws to a rectangle with rounded corners. dispatchDraw saves
 * the canvas, builds a path matching the view's current size, clips to it, lets the superclass
 * draw, then restores the canvas.
 */
package com.valvolio.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Surface view whose drawing is clipped to a rounded rectangle; corners stay square once the
 * view is at least MAX_WIDTH wide.
 */
public final class RoundedRectSurfaceView extends SurfaceView {

    private static final int MAX_WIDTH = 1000;
    private static final int ROUNDING_RADIUS = 15;

    public RoundedRectSurfaceView(Context context) {
        super(context);
    }

    public RoundedRectSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedRectSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The save count returned here lets restoreToCount remove the clip afterwards, so the clip
        // does not carry over to whatever is drawn on this canvas after the view.
        int count = canvas.save();

        Path path = new Path();

        int width = getWidth();
        int height = getHeight();

        // A view 1200 pixels wide takes this zero-radius branch and is clipped to a plain
        // rectangle. A view 800 wide gets corners of radius 15.
        if (width >= MAX_WIDTH) {
            path.addRoundRect(new RectF(0, 0, width, height), 0, 0, Path.Direction.CW);
        } else {
            path.addRoundRect(new RectF(0, 0, width, height), ROUNDING_RADIUS, ROUNDING_RADIUS,
                    Path.Direction.CW);
        }
        canvas.clipPath(path);

        super.dispatchDraw(canvas);

        canvas.restoreToCount(count);
    }
}
