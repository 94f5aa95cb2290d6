// Stand-in for ExoPlayer 2, whose served versions lack the API called here: manages DRM sessions.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
}
