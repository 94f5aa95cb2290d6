// Stand-in for ExoPlayer 2, whose served versions lack the API called here: speed and pitch of playback.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
