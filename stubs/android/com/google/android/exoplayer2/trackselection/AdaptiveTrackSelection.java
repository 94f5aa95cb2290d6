// Stand-in for ExoPlayer 2, whose served versions lack the API called here: adaptive track selection settings.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {
    public static final int DEFAULT_MAX_INITIAL_BITRATE = 800000;
    public static final float DEFAULT_BANDWIDTH_FRACTION = 0.75f;

    private AdaptiveTrackSelection() {
    }

    public static final class Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }

        /**
         * Every argument is ignored here, while the library's factory keeps them to build its
         * selections.
         */
        public Factory(DefaultBandwidthMeter bandwidthMeter, int maxInitialBitrate, int minDurationForQualityIncreaseMs,
                       int maxDurationForQualityDecreaseMs, int minDurationToRetainAfterDiscardMs, float bandwidthFraction) {
        }
    }
}
