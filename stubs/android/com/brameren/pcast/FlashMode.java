// Stand-in for the real-time streaming SDK, which is not served: camera flash setting.
package com.brameren.pcast;

public enum FlashMode {
    ALWAYS_OFF
}
