// Stand-in for ExoPlayer 2, whose served versions lack the API called here: the tracks a source offers.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
