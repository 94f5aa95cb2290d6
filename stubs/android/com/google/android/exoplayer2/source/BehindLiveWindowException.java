// Stand-in for ExoPlayer 2, whose served versions lack the API called here: playback fell behind a live window.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
}
