// Stand-in for the real-time streaming SDK, which is not served: hands out user media (nothing is captured).
package com.brameren.express;

import android.os.Handler;
import android.os.Looper;

import com.brameren.common.RequestStatus;
import com.brameren.pcast.Renderer;
import com.brameren.pcast.UserMediaOptions;
import com.brameren.pcast.UserMediaStream;

public final class PCastExpress {
    private final PCastExpressOptions options;

    PCastExpress(PCastExpressOptions options) {
        this.options = options;
    }

    /**
     * Callbacks of this SDK run later on the main looper, never inside the call that asked.
     */
    static void answer(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public void getUserMedia(UserMediaOptions options, GetUserMediaCallback callback) {
        UserMediaStream stream = new UserMediaStream(options);
        answer(() -> callback.onEvent(RequestStatus.OK, stream));
    }

    public interface GetUserMediaCallback {
        void onEvent(RequestStatus status, UserMediaStream stream);
    }

    public interface SubscribeCallback {
        void onEvent(RequestStatus status, ExpressSubscriber subscriber, Renderer renderer);
    }
}
