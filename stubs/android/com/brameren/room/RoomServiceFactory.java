// Stand-in for the real-time streaming SDK, which is not served: makes room option builders.
package com.brameren.room;

public final class RoomServiceFactory {

    private RoomServiceFactory() {
    }

    public static RoomOptions.Builder createRoomOptionsBuilder() {
        return new RoomOptions.Builder();
    }
}
