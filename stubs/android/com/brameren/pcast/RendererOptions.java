// Stand-in for the real-time streaming SDK, which is not served: how a renderer plays.
package com.brameren.pcast;

public final class RendererOptions {
    public AspectRatioMode aspectRatioMode;
    public AudioEchoCancelationMode audioEchoCancelationMode;
}
