// Stand-in for the real-time streaming SDK, which is not served: a render surface on an Android SurfaceHolder.
package com.brameren.pcast.android;

import android.view.SurfaceHolder;

import com.brameren.pcast.VideoRenderSurface;

public final class AndroidVideoRenderSurface implements VideoRenderSurface {
    private final SurfaceHolder surfaceHolder;

    public AndroidVideoRenderSurface(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }
}
