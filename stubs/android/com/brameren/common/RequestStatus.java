// Stand-in for the real-time streaming SDK, which is not served: the outcome of a request.
package com.brameren.common;

public enum RequestStatus {
    OK
}
