// Stand-in for the real-time streaming SDK, which is not served: argument checks.
package com.brameren.system;

import java.util.Objects;

public final class Utilities {

    private Utilities() {
    }

    public static <T> T requireNonNull(T value) {
        return Objects.requireNonNull(value);
    }
}
