// Stand-in for ExoPlayer 2, whose served versions lack the API called here: estimates bandwidth.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
