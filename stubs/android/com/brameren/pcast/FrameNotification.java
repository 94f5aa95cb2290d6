// Stand-in for the real-time streaming SDK, which is not served: a frame offered for processing (none are, as no video flows).
package com.brameren.pcast;

public interface FrameNotification {
    void read(FrameReader reader);

    void write(Object frame);

    interface FrameReader {
        void onFrame(Object frame);
    }
}
