// Stand-in for the real-time streaming SDK, which is not served: rooms kept in this process, found by id or alias.
package com.brameren.express;

import com.brameren.common.Disposable;
import com.brameren.common.Observable;
import com.brameren.common.RequestStatus;
import com.brameren.pcast.Renderer;
import com.brameren.room.ImmutableRoom;
import com.brameren.room.Member;
import com.brameren.room.MemberRole;
import com.brameren.room.RoomOptions;
import com.brameren.room.RoomService;
import com.brameren.room.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class RoomExpress {
    /**
     * Every room known to this process, under its id and under its alias.
     */
    private static final Map<String, ImmutableRoom> ROOMS = new HashMap<>();

    private final RoomExpressOptions options;
    private final PCastExpress pcastExpress;
    private final Map<String, RoomService> joinedRooms = new HashMap<>();
    private final List<Disposable> memberSubscriptions = new ArrayList<>();

    RoomExpress(RoomExpressOptions options, PCastExpress pcastExpress) {
        this.options = options;
        this.pcastExpress = pcastExpress;
    }

    public PCastExpress getPCastExpress() {
        return pcastExpress;
    }

    public void createRoom(RoomOptions roomOptions, CreateRoomCallback callback) {
        ImmutableRoom room = findOrCreateRoom(null, roomOptions.alias);
        PCastExpress.answer(() -> callback.onEvent(RequestStatus.OK, room));
    }

    /**
     * Joins as audience. The members callback hears the member list at once after the join
     * callback, then on every change.
     */
    public void joinRoom(JoinRoomOptions joinOptions, JoinRoomCallback joinCallback, MembersChangedCallback membersCallback) {
        ImmutableRoom room = findOrCreateRoom(joinOptions.roomId, joinOptions.roomAlias);
        RoomService roomService = join(room, MemberRole.AUDIENCE);
        PCastExpress.answer(() -> {
            joinCallback.onEvent(RequestStatus.OK, roomService);
            memberSubscriptions.add(room.getObservableMembers().subscribe(membersCallback::onEvent));
        });
    }

    /**
     * Publishes as this express's member of the room, joining it first when not yet joined.
     */
    public void publishToRoom(PublishToRoomOptions publishOptions, PublishToRoomWithPreviewCallback callback) {
        RoomService roomService = joinedRooms.get(publishOptions.roomId);
        if (roomService == null) {
            roomService = join(findOrCreateRoom(publishOptions.roomId, null), publishOptions.memberRole);
        }
        roomService.getSelf().getObservableRole().setValue(publishOptions.memberRole);
        ExpressPublisher publisher = new ExpressPublisher(roomService.getSelf());
        Renderer preview = publishOptions.publishOptions.userMedia.getMediaStream().createRenderer();
        RoomService service = roomService;
        PCastExpress.answer(() -> callback.onEvent(RequestStatus.OK, service, publisher, preview));
    }

    public void subscribeToMemberStream(Stream stream, SubscribeToMemberStreamOptions subscribeOptions, PCastExpress.SubscribeCallback callback) {
        ExpressSubscriber subscriber = new ExpressSubscriber(stream);
        Renderer renderer = subscriber.createRenderer(subscribeOptions.rendererOptions);
        if (subscribeOptions.renderSurface != null) {
            renderer.start(subscribeOptions.renderSurface);
        }
        PCastExpress.answer(() -> callback.onEvent(RequestStatus.OK, subscriber, renderer));
    }

    /**
     * Leaves every room this express joined.
     */
    public void close() {
        for (Disposable subscription : memberSubscriptions) {
            subscription.dispose();
        }
        memberSubscriptions.clear();
        for (RoomService roomService : joinedRooms.values()) {
            Observable<Member[]> members = roomService.getObservableActiveRoom().getValue().getObservableMembers();
            List<Member> remaining = new ArrayList<>(Arrays.asList(members.getValue()));
            remaining.remove(roomService.getSelf());
            members.setValue(remaining.toArray(new Member[0]));
        }
        joinedRooms.clear();
    }

    /**
     * A broadcaster publishing to the room from another device (not this process) under the
     * session id the backend knows, as for a live session that started elsewhere; tests call it.
     */
    public static void publishElsewhere(String roomIdOrAlias, String sessionId) {
        ImmutableRoom room = findOrCreateRoom(roomIdOrAlias, null);
        Observable<Member[]> members = room.getObservableMembers();
        List<Member> all = new ArrayList<>(Arrays.asList(members.getValue()));
        for (Member m : all) if (m.getSessionId().equals(sessionId)) return;
        Member member = new Member(room, MemberRole.PARTICIPANT, sessionId);
        member.getObservableStreams().setValue(new Stream[]{new Stream("pcast://" + sessionId)});
        all.add(member);
        members.setValue(all.toArray(new Member[0]));
    }

    private RoomService join(ImmutableRoom room, MemberRole role) {
        Member self = new Member(room, role);
        RoomService roomService = new RoomService(room, self);
        joinedRooms.put(room.getRoomId(), roomService);
        Observable<Member[]> members = room.getObservableMembers();
        Member[] current = members.getValue();
        Member[] joined = Arrays.copyOf(current, current.length + 1);
        joined[current.length] = self;
        members.setValue(joined);
        return roomService;
    }

    private static synchronized ImmutableRoom findOrCreateRoom(String roomId, String alias) {
        ImmutableRoom room = ROOMS.get(roomId != null ? roomId : alias);
        if (room == null) {
            room = new ImmutableRoom(roomId != null ? roomId : UUID.randomUUID().toString(), alias);
            ROOMS.put(room.getRoomId(), room);
            if (room.getAlias() != null) {
                ROOMS.put(room.getAlias(), room);
            }
        }
        return room;
    }

    public interface CreateRoomCallback {
        void onEvent(RequestStatus status, ImmutableRoom room);
    }

    public interface JoinRoomCallback {
        void onEvent(RequestStatus status, RoomService roomService);
    }

    public interface MembersChangedCallback {
        void onEvent(Member[] members);
    }

    public interface PublishToRoomWithPreviewCallback {
        void onEvent(RequestStatus status, RoomService roomService, ExpressPublisher publisher, Renderer preview);
    }
}
