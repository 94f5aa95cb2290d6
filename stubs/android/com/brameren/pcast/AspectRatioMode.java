// Stand-in for the real-time streaming SDK, which is not served: how video fits its render surface.
package com.brameren.pcast;

public enum AspectRatioMode {
    FILL
}
