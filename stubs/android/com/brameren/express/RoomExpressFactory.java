// Stand-in for the real-time streaming SDK, which is not served: makes RoomExpress and its option builders.
package com.brameren.express;

public final class RoomExpressFactory {

    private RoomExpressFactory() {
    }

    public static RoomExpressOptions.Builder createRoomExpressOptionsBuilder() {
        return new RoomExpressOptions.Builder();
    }

    public static RoomExpress createRoomExpress(RoomExpressOptions options, PCastExpress pcastExpress) {
        return new RoomExpress(options, pcastExpress);
    }

    public static JoinRoomOptions.Builder createJoinRoomOptionsBuilder() {
        return new JoinRoomOptions.Builder();
    }

    public static PublishToRoomOptions.Builder createPublishToRoomOptionsBuilder() {
        return new PublishToRoomOptions.Builder();
    }

    public static SubscribeToMemberStreamOptions.Builder createSubscribeToMemberStreamOptionsBuilder() {
        return new SubscribeToMemberStreamOptions.Builder();
    }
}
