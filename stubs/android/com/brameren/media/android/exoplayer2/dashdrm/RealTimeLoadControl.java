// Stand-in for the real-time streaming SDK, which is not served: a load control holding its buffer target.
package com.brameren.media.android.exoplayer2.dashdrm;

import com.google.android.exoplayer2.LoadControl;

final class RealTimeLoadControl implements LoadControl {
    private final int bufferTargetMs;

    RealTimeLoadControl(int bufferTargetMs) {
        this.bufferTargetMs = bufferTargetMs;
    }
}
