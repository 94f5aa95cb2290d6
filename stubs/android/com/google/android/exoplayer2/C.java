// Stand-in for ExoPlayer 2, whose served versions lack the API called here: constants.
package com.google.android.exoplayer2;

import java.util.UUID;

public final class C {
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    public static final int DATA_TYPE_MEDIA = 1;

    public static final int TRACK_TYPE_VIDEO = 2;

    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private C() {
    }
}
