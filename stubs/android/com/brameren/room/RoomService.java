// Stand-in for the real-time streaming SDK, which is not served: one membership of a room.
package com.brameren.room;

import com.brameren.common.Observable;

public final class RoomService {
    private final Observable<ImmutableRoom> observableActiveRoom;
    private final Member self;

    public RoomService(ImmutableRoom room, Member self) {
        this.observableActiveRoom = new Observable<>(room);
        this.self = self;
    }

    public Observable<ImmutableRoom> getObservableActiveRoom() {
        return observableActiveRoom;
    }

    public Member getSelf() {
        return self;
    }

    public Stream createStream(String uri, StreamType type, TrackState audioState, TrackState videoState) {
        return new Stream(uri);
    }
}
