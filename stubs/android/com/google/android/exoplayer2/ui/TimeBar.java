// Stand-in for ExoPlayer 2, whose served versions lack the API called here: a seek bar.
package com.google.android.exoplayer2.ui;

public interface TimeBar {

    interface OnScrubListener {
        void onScrubStart(TimeBar timeBar, long position);

        void onScrubMove(TimeBar timeBar, long position);

        void onScrubStop(TimeBar timeBar, long position, boolean canceled);
    }
}
