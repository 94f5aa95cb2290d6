// Stand-in for ExoPlayer 2, whose served versions lack the API called here: the tracks selected.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
