// Stand-in for the real-time streaming SDK, which is not served: where and as whom to publish.
package com.brameren.express;

import com.brameren.room.MemberRole;
import com.brameren.room.StreamType;

public final class PublishToRoomOptions {
    StreamType streamType;
    MemberRole memberRole;
    String roomId;
    PublishOptions publishOptions;
    boolean wildcardTokens;

    private PublishToRoomOptions() {
    }

    public static final class Builder {
        private final PublishToRoomOptions options = new PublishToRoomOptions();

        public Builder withStreamType(StreamType streamType) {
            options.streamType = streamType;
            return this;
        }

        public Builder withMemberRole(MemberRole memberRole) {
            options.memberRole = memberRole;
            return this;
        }

        public Builder withRoomId(String roomId) {
            options.roomId = roomId;
            return this;
        }

        public Builder withPublishOptions(PublishOptions publishOptions) {
            options.publishOptions = publishOptions;
            return this;
        }

        public Builder withWildcardTokens() {
            options.wildcardTokens = true;
            return this;
        }

        public PublishToRoomOptions buildPublishToRoomOptions() {
            return options;
        }
    }
}
