// Stand-in for ExoPlayer 2, whose served versions lack the API called here: crypto of the platform's MediaDrm.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
}
