// Stand-in for the real-time streaming SDK, which is not served: its DASH chunk source factory.
package com.brameren.media.android.exoplayer2.dashdrm;

import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.upstream.DataSource;

final class PhenixDashChunkSource extends DefaultDashChunkSource.Factory {
    private final LatencyAdjuster latencyAdjuster;

    PhenixDashChunkSource(DataSource.Factory dataSourceFactory, LatencyAdjuster latencyAdjuster) {
        super(dataSourceFactory);
        this.latencyAdjuster = latencyAdjuster;
    }
}
