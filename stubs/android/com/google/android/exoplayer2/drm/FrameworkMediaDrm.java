// Stand-in for ExoPlayer 2, whose served versions lack the API called here: the platform's MediaDrm for a scheme.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public final class FrameworkMediaDrm {
    private final UUID uuid;

    private FrameworkMediaDrm(UUID uuid) {
        this.uuid = uuid;
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) {
        return new FrameworkMediaDrm(uuid);
    }
}
