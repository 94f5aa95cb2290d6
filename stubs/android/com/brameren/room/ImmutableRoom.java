// Stand-in for the real-time streaming SDK, which is not served: a room, its id, alias and members.
package com.brameren.room;

import com.brameren.common.Observable;

public final class ImmutableRoom {
    private final String roomId;
    private final String alias;
    private final Observable<Member[]> observableMembers = new Observable<>(new Member[0]);

    public ImmutableRoom(String roomId, String alias) {
        this.roomId = roomId;
        this.alias = alias;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getAlias() {
        return alias;
    }

    public Observable<Member[]> getObservableMembers() {
        return observableMembers;
    }
}
