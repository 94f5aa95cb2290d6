// Stand-in for the real-time streaming SDK, which is not served: its unchecked failure.
package com.brameren.system;

public class PhenixRuntimeException extends RuntimeException {

    public PhenixRuntimeException(String message) {
        super(message);
    }

    public PhenixRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
