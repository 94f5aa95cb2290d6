// Stand-in for ExoPlayer 2, whose served versions lack the API called here: fetches DRM licenses from a license server.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.DataSource;

public final class HttpMediaDrmCallback implements MediaDrmCallback {
    private final String licenseUrl;
    private final DataSource.Factory dataSourceFactory;

    public HttpMediaDrmCallback(String licenseUrl, DataSource.Factory dataSourceFactory) {
        this.licenseUrl = licenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }
}
