// Stand-in for ExoPlayer 2, whose served versions lack the API called here: receives metadata.
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {
    void onMetadata(Metadata metadata);
}
