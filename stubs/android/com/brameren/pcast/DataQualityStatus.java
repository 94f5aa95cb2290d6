// Stand-in for the real-time streaming SDK, which is not served: how much of a stream's data flows.
package com.brameren.pcast;

public enum DataQualityStatus {
    ALL
}
