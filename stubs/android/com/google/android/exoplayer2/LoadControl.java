// Stand-in for ExoPlayer 2, whose served versions lack the API called here: decides how much media to buffer.
package com.google.android.exoplayer2;

public interface LoadControl {
}
