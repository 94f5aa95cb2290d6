// Stand-in for ExoPlayer 2, whose served versions lack the API called here: media to play, known by its uri.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public abstract class MediaSource {
    private final Uri uri;

    protected MediaSource(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
