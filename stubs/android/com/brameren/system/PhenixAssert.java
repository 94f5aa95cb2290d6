// Stand-in for the real-time streaming SDK, which is not served: assertions that throw PhenixRuntimeException.
package com.brameren.system;

public final class PhenixAssert {

    private PhenixAssert() {
    }

    public static void phenixAssert(boolean condition, String message) {
        if (!condition) {
            throw new PhenixRuntimeException(message);
        }
    }
}
