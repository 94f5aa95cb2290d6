// Stand-in for the real-time streaming SDK, which is not served: a member's role in a room.
package com.brameren.room;

public enum MemberRole {
    PARTICIPANT,
    AUDIENCE
}
