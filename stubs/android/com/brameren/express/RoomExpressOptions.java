// Stand-in for the real-time streaming SDK, which is not served: what a RoomExpress is made with.
package com.brameren.express;

public final class RoomExpressOptions {
    PCastExpressOptions pcastExpressOptions;

    private RoomExpressOptions() {
    }

    public static final class Builder {
        private final RoomExpressOptions options = new RoomExpressOptions();

        public Builder withPCastExpressOptions(PCastExpressOptions pcastExpressOptions) {
            options.pcastExpressOptions = pcastExpressOptions;
            return this;
        }

        public RoomExpressOptions buildRoomExpressOptions() {
            return options;
        }
    }
}
