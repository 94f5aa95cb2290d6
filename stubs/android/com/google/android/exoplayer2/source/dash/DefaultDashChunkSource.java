// Stand-in for ExoPlayer 2, whose served versions lack the API called here: DASH chunk sources.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {

    private DefaultDashChunkSource() {
    }

    public static class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
