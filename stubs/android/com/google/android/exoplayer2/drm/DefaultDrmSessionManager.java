// Stand-in for ExoPlayer 2, whose served versions lack the API called here: a DRM session manager for one scheme (nothing is decrypted).
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

public final class DefaultDrmSessionManager<T> implements DrmSessionManager<T> {
    private final UUID uuid;
    private final FrameworkMediaDrm mediaDrm;
    private final MediaDrmCallback callback;

    public DefaultDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrm, MediaDrmCallback callback,
                                    HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
    }

    public interface EventListener {
        void onDrmKeysLoaded();

        void onDrmSessionManagerError(Exception error);

        void onDrmKeysRestored();

        void onDrmKeysRemoved();
    }
}
