// Stand-in for the real-time streaming SDK, which is not served: why data quality is limited.
package com.brameren.pcast;

public enum DataQualityReason {
    NONE
}
