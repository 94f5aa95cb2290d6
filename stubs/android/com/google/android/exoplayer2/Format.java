// Stand-in for ExoPlayer 2, whose served versions lack the API called here: the format of a media track.
package com.google.android.exoplayer2;

public final class Format {
    public final int width;
    public final int height;
    public final int bitrate;
    public final float frameRate;

    public Format(int width, int height, int bitrate, float frameRate) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
    }
}
