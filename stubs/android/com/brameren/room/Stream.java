// Stand-in for the real-time streaming SDK, which is not served: a stream a member offers, known by its uri.
package com.brameren.room;

public final class Stream {
    private final String streamUri;

    public Stream(String streamUri) {
        this.streamUri = streamUri;
    }

    public String getStreamUri() {
        return streamUri;
    }
}
