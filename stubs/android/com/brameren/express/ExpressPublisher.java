// Stand-in for the real-time streaming SDK, which is not served: a stream a member offers in a room until stopped.
package com.brameren.express;

import com.brameren.common.Disposable;
import com.brameren.pcast.DataQualityReason;
import com.brameren.pcast.DataQualityStatus;
import com.brameren.room.Member;
import com.brameren.room.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class ExpressPublisher {
    private final String streamId = UUID.randomUUID().toString();
    private final Stream stream = new Stream("pcast://" + streamId);
    private final Member member;

    /**
     * Adds the stream to the member's streams and tells the room.
     */
    ExpressPublisher(Member member) {
        this.member = member;
        List<Stream> streams = new ArrayList<>(Arrays.asList(member.getObservableStreams().getValue()));
        streams.add(stream);
        setStreams(streams);
    }

    public String getStreamId() {
        return streamId;
    }

    /**
     * Reports once that all data flows: the stand-in sends nothing that could be lost.
     */
    public void setDataQualityChangedCallback(DataQualityChangedCallback callback) {
        PCastExpress.answer(() -> callback.onEvent(this, DataQualityStatus.ALL, DataQualityReason.NONE));
    }

    /**
     * Nothing is sent, so there is no bandwidth to limit; disposing lifts nothing.
     */
    public Disposable limitBandwidth(long bandwidthLimit) {
        return () -> { };
    }

    /**
     * Takes the stream back from the member's streams and tells the room.
     */
    public void stop() {
        List<Stream> streams = new ArrayList<>(Arrays.asList(member.getObservableStreams().getValue()));
        streams.remove(stream);
        setStreams(streams);
    }

    private void setStreams(List<Stream> streams) {
        member.getObservableStreams().setValue(streams.toArray(new Stream[0]));
        member.commitChanges((status, reason) -> { });
    }

    public interface DataQualityChangedCallback {
        void onEvent(ExpressPublisher publisher, DataQualityStatus status, DataQualityReason reason);
    }
}
