// Stand-in for the real-time streaming SDK, which is not served: receives a renderer's last frame as a Bitmap.
package com.brameren.pcast.android;

import android.graphics.Bitmap;

import com.brameren.pcast.Renderer;

public abstract class AndroidLastFrameRenderedCallback {

    public abstract void onBitmapEvent(Renderer renderer, Bitmap bitmap);
}
