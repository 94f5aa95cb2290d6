// Stand-in for ExoPlayer 2, whose served versions lack the API called here: HTTP data sources with a user agent and request headers.
package com.google.android.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;
    private final DefaultBandwidthMeter bandwidthMeter;
    private final Map<String, String> defaultRequestProperties = new HashMap<>();

    public DefaultHttpDataSourceFactory(String userAgent) {
        this(userAgent, null);
    }

    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
        this.bandwidthMeter = bandwidthMeter;
    }

    /**
     * Headers sent with every request.
     */
    public Map<String, String> getDefaultRequestProperties() {
        return defaultRequestProperties;
    }
}
