// Stand-in for the real-time streaming SDK, which is not served: somewhere a renderer draws.
package com.brameren.pcast;

public interface VideoRenderSurface {
}
