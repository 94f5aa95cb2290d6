// Stand-in for the real-time streaming SDK, which is not served: which way a camera faces.
package com.brameren.pcast;

public enum FacingMode {
    USER,
    ENVIRONMENT
}
