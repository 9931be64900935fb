/* Stand-in for GroMore's app config: keeps what the builder is given, for the SDK's log. */
package com.bytedance.msdk.api.v2;

public final class GMAdConfig {
    final String settings;
    final GMPrivacyConfig privacyConfig;

    private GMAdConfig(Builder b) {
        settings = b.s.toString();
        privacyConfig = b.privacyConfig;
    }

    public static class Builder {
        private final StringBuilder s = new StringBuilder();
        private GMPrivacyConfig privacyConfig;

        /**
         * Each setter only appends "key=value" text, kept for logging; the real GroMore builder
         * hands these settings to the SDK.
         */
        private Builder put(String key, Object value) {
            s.append(' ').append(key).append('=').append(value);
            return this;
        }

        public Builder setAppId(String appId) {
            return put("appId", appId);
        }

        public Builder setAppName(String appName) {
            return put("appName", appName);
        }

        public Builder setDebug(boolean debug) {
            return put("debug", debug);
        }

        public Builder setPublisherDid(String did) {
            return put("publisherDid", did);
        }

        public Builder setOpenAdnTest(boolean open) {
            return put("openAdnTest", open);
        }

        public Builder setConfigUserInfoForSegment(GMConfigUserInfoForSegment userInfo) {
            return put("userInfo", "{" + userInfo.s.toString().trim() + "}");
        }

        public Builder setPangleOption(GMPangleOption option) {
            return put("pangle", "{" + option.settings.trim() + "}");
        }

        public Builder setPrivacyConfig(GMPrivacyConfig config) {
            privacyConfig = config;
            return this;
        }

        public GMAdConfig build() {
            return new GMAdConfig(this);
        }
    }
}
