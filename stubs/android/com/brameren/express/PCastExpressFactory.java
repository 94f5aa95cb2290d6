// Stand-in for the real-time streaming SDK, which is not served: makes PCastExpress and its option builders.
package com.brameren.express;

public final class PCastExpressFactory {

    private PCastExpressFactory() {
    }

    public static PCastExpressOptions.Builder createPCastExpressOptionsBuilder() {
        return new PCastExpressOptions.Builder();
    }

    public static PCastExpress createPCastExpress(PCastExpressOptions options) {
        return new PCastExpress(options);
    }

    public static PublishOptions.Builder createPublishOptionsBuilder() {
        return new PublishOptions.Builder();
    }
}
