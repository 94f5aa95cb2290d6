// Stand-in for the real-time streaming SDK, which is not served: which room to join, by id or alias.
package com.brameren.express;

public final class JoinRoomOptions {
    String roomId;
    String roomAlias;

    private JoinRoomOptions() {
    }

    public static final class Builder {
        private final JoinRoomOptions options = new JoinRoomOptions();

        public Builder withRoomId(String roomId) {
            options.roomId = roomId;
            return this;
        }

        public Builder withRoomAlias(String roomAlias) {
            options.roomAlias = roomAlias;
            return this;
        }

        public JoinRoomOptions buildJoinRoomOptions() {
            return options;
        }
    }
}
