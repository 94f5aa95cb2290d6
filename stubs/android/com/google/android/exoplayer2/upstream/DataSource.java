// Stand-in for ExoPlayer 2, whose served versions lack the API called here: reads media data.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
