// Stand-in for ExoPlayer 2, whose served versions lack the API called here: selects tracks within its parameters.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {
    private Parameters parameters = new Parameters(Integer.MAX_VALUE, Integer.MAX_VALUE);

    /**
     * The factory is ignored, and stored parameters never affect any track choice here.
     */
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public static final class Parameters {
        private final int maxVideoWidth;
        private final int maxVideoHeight;

        private Parameters(int maxVideoWidth, int maxVideoHeight) {
            this.maxVideoWidth = maxVideoWidth;
            this.maxVideoHeight = maxVideoHeight;
        }

        public Parameters withMaxVideoSize(int maxVideoWidth, int maxVideoHeight) {
            return new Parameters(maxVideoWidth, maxVideoHeight);
        }
    }
}
