// Stand-in for the real-time streaming SDK, which is not served: wraps the license server callback.
package com.brameren.media.android.exoplayer2.dashdrm;

import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

final class JsonExpectedMediaDrmCallback implements MediaDrmCallback {
    private final HttpMediaDrmCallback callback;

    JsonExpectedMediaDrmCallback(HttpMediaDrmCallback callback) {
        this.callback = callback;
    }
}
