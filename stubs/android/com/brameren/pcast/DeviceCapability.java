// Stand-in for the real-time streaming SDK, which is not served: a capability of a capture device.
package com.brameren.pcast;

public enum DeviceCapability {
    FRAME_RATE,
    HEIGHT,
    FACING_MODE,
    FLASH_MODE,
    AUDIO_ECHO_CANCELATION_MODE
}
