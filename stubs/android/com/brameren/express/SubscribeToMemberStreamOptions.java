// Stand-in for the real-time streaming SDK, which is not served: where and how a subscribed stream renders.
package com.brameren.express;

import com.brameren.pcast.RendererOptions;
import com.brameren.pcast.VideoRenderSurface;

public final class SubscribeToMemberStreamOptions {
    VideoRenderSurface renderSurface;
    RendererOptions rendererOptions;

    private SubscribeToMemberStreamOptions() {
    }

    public static final class Builder {
        private final SubscribeToMemberStreamOptions options = new SubscribeToMemberStreamOptions();

        public Builder withRenderer(VideoRenderSurface renderSurface) {
            options.renderSurface = renderSurface;
            return this;
        }

        public Builder withRendererOptions(RendererOptions rendererOptions) {
            options.rendererOptions = rendererOptions;
            return this;
        }

        public SubscribeToMemberStreamOptions buildSubscribeToMemberStreamOptions() {
            return options;
        }
    }
}
