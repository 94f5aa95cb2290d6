// Stand-in for the real-time streaming SDK, which is not served: its DASH manifest parser.
package com.brameren.media.android.exoplayer2.dashdrm;

import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;

final class PhenixManifestParser extends DashManifestParser {
    private final LatencyAdjuster latencyAdjuster;

    PhenixManifestParser(LatencyAdjuster latencyAdjuster) {
        this.latencyAdjuster = latencyAdjuster;
    }
}
