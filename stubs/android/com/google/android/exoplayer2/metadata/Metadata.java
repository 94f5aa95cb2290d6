// Stand-in for ExoPlayer 2, whose served versions lack the API called here: metadata found in media.
package com.google.android.exoplayer2.metadata;

public final class Metadata {
}
