// Stand-in for the real-time streaming SDK, which is not served: a video size.
package com.brameren.pcast;

public final class Dimensions {
    private final long width;
    private final long height;

    public Dimensions(long width, long height) {
        this.width = width;
        this.height = height;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }
}
