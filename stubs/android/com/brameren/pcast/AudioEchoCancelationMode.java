// Stand-in for the real-time streaming SDK, which is not served: echo cancellation on or off.
package com.brameren.pcast;

public enum AudioEchoCancelationMode {
    ON,
    OFF
}
