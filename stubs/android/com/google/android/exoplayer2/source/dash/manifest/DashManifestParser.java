// Stand-in for ExoPlayer 2, whose served versions lack the API called here: parses DASH manifests.
package com.google.android.exoplayer2.source.dash.manifest;

public class DashManifestParser {
}
