// Stand-in for ExoPlayer 2, whose served versions lack the API called here: what a player plays, over time.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
