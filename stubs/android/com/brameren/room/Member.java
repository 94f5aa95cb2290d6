// Stand-in for the real-time streaming SDK, which is not served: a member of a room with its session id, role and streams.
package com.brameren.room;

import android.os.Handler;
import android.os.Looper;

import com.brameren.common.Observable;
import com.brameren.common.RequestStatus;

import java.util.UUID;

public final class Member {
    private final String sessionId;
    private final ImmutableRoom room;
    private final Observable<MemberRole> observableRole;
    private final Observable<Stream[]> observableStreams = new Observable<>(new Stream[0]);

    public Member(ImmutableRoom room, MemberRole role) {
        this(room, role, UUID.randomUUID().toString());
    }

    /** A member whose client has the given session id (one on another device). */
    public Member(ImmutableRoom room, MemberRole role, String sessionId) {
        this.room = room;
        this.observableRole = new Observable<>(role);
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Observable<MemberRole> getObservableRole() {
        return observableRole;
    }

    public Observable<Stream[]> getObservableStreams() {
        return observableStreams;
    }

    /**
     * Tells the room's members of this member's current role and streams; the callback runs on the
     * main looper.
     */
    public void commitChanges(final CommitCallback callback) {
        Observable<Member[]> members = room.getObservableMembers();
        members.setValue(members.getValue());
        new Handler(Looper.getMainLooper()).post(() -> callback.onEvent(RequestStatus.OK, "ok"));
    }

    public interface CommitCallback {
        void onEvent(RequestStatus status, String reason);
    }
}
