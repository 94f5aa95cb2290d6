// Stand-in for ExoPlayer 2, whose served versions lack the API called here: fetches DRM licenses.
package com.google.android.exoplayer2.drm;

public interface MediaDrmCallback {
}
