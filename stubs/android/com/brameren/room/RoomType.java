// Stand-in for the real-time streaming SDK, which is not served: the kind of a room.
package com.brameren.room;

public enum RoomType {
    MULTI_PARTY_CHAT
}
