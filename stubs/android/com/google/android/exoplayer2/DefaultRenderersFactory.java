// Stand-in for ExoPlayer 2, whose served versions lack the API called here: renderers for a player (the stand-in player renders nothing).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

public final class DefaultRenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_OFF = 0;

    public DefaultRenderersFactory(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
    }

    public DefaultRenderersFactory(Context context, int extensionRendererMode) {
    }
}
