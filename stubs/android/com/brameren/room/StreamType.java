// Stand-in for the real-time streaming SDK, which is not served: the kind of a published stream.
package com.brameren.room;

public enum StreamType {
    USER
}
