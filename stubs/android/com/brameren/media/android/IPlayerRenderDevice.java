// Stand-in for the real-time streaming SDK, which is not served: a render device driven by a player.
package com.brameren.media.android;

public interface IPlayerRenderDevice {
    void play();

    void stop();

    void release();
}
