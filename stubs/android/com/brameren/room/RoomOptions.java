// Stand-in for the real-time streaming SDK, which is not served: what a room is created with.
package com.brameren.room;

public final class RoomOptions {
    public String name;
    public String alias;
    public RoomType type;

    private RoomOptions() {
    }

    public static final class Builder {
        private final RoomOptions options = new RoomOptions();

        public Builder withName(String name) {
            options.name = name;
            return this;
        }

        public Builder withAlias(String alias) {
            options.alias = alias;
            return this;
        }

        public Builder withType(RoomType type) {
            options.type = type;
            return this;
        }

        public RoomOptions buildRoomOptions() {
            return options;
        }
    }
}
