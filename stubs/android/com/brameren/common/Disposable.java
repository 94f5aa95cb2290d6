// Stand-in for the real-time streaming SDK, which is not served: ends a subscription or a limit.
package com.brameren.common;

public interface Disposable {
    void dispose();
}
