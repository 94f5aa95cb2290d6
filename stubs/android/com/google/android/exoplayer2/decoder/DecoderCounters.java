// Stand-in for ExoPlayer 2, whose served versions lack the API called here: decoder statistics.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
