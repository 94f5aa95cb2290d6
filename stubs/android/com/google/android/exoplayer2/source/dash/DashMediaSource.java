// Stand-in for ExoPlayer 2, whose served versions lack the API called here: a DASH stream.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource extends MediaSource {

    private DashMediaSource(Uri uri) {
        super(uri);
    }

    public static final class Factory {

        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
        }

        public Factory setManifestParser(DashManifestParser manifestParser) {
            return this;
        }

        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(uri);
        }

        /**
         * Nothing is loaded, so the listener hears no load events.
         */
        public DashMediaSource createMediaSource(Uri uri, Handler eventHandler, MediaSourceEventListener eventListener) {
            return new DashMediaSource(uri);
        }
    }
}
