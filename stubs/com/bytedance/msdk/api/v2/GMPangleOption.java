/* Stand-in for GroMore's Pangle options: keeps what the builder is given, for the SDK's log. */
package com.bytedance.msdk.api.v2;

import java.util.Arrays;

public final class GMPangleOption {
    final String settings;

    private GMPangleOption(String settings) {
        this.settings = settings;
    }

    public static class Builder {
        private final StringBuilder s = new StringBuilder();

        /**
         * Each setter only appends "key=value" text, kept for logging; the real builder hands
         * these Pangle options to the SDK.
         */
        private Builder put(String key, Object value) {
            s.append(' ').append(key).append('=').append(value);
            return this;
        }

        public Builder setIsPaid(boolean paid) {
            return put("isPaid", paid);
        }

        public Builder setTitleBarTheme(int theme) {
            return put("titleBarTheme", theme);
        }

        public Builder setAllowShowNotify(boolean allow) {
            return put("allowShowNotify", allow);
        }

        public Builder setAllowShowPageWhenScreenLock(boolean allow) {
            return put("allowShowPageWhenScreenLock", allow);
        }

        public Builder setDirectDownloadNetworkType(int... types) {
            return put("directDownloadNetworkType", Arrays.toString(types));
        }

        public Builder setIsUseTextureView(boolean use) {
            return put("isUseTextureView", use);
        }

        public Builder setNeedClearTaskReset(String... names) {
            return put("needClearTaskReset", Arrays.toString(names));
        }

        public Builder setKeywords(String keywords) {
            return put("keywords", keywords);
        }

        public GMPangleOption build() {
            return new GMPangleOption(s.toString());
        }
    }
}
