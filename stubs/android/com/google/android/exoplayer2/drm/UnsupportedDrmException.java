// Stand-in for ExoPlayer 2, whose served versions lack the API called here: the DRM scheme is not supported.
package com.google.android.exoplayer2.drm;

public class UnsupportedDrmException extends Exception {
}
