// Stand-in for the real-time streaming SDK, which is not served: what a PCastExpress is made with.
package com.brameren.express;

public final class PCastExpressOptions {
    String backendUri;

    private PCastExpressOptions() {
    }

    public static final class Builder {
        private final PCastExpressOptions options = new PCastExpressOptions();

        public Builder withBackendUri(String backendUri) {
            options.backendUri = backendUri;
            return this;
        }

        public PCastExpressOptions buildPCastExpressOptions() {
            return options;
        }
    }
}
