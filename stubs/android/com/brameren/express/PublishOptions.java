// Stand-in for the real-time streaming SDK, which is not served: what to publish and how.
package com.brameren.express;

import com.brameren.pcast.UserMediaStream;

public final class PublishOptions {
    String[] capabilities;
    UserMediaStream userMedia;
    String[] tags;

    private PublishOptions() {
    }

    public static final class Builder {
        private final PublishOptions options = new PublishOptions();

        public Builder withCapabilities(String[] capabilities) {
            options.capabilities = capabilities;
            return this;
        }

        public Builder withUserMedia(UserMediaStream userMedia) {
            options.userMedia = userMedia;
            return this;
        }

        public Builder withTags(String[] tags) {
            options.tags = tags;
            return this;
        }

        public PublishOptions buildPublishOptions() {
            return options;
        }
    }
}
