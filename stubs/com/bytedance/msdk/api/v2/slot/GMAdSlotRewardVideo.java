/* Stand-in for GroMore's rewarded-video slot: keeps what the builder is given; the reward is what the played ad grants. */
package com.bytedance.msdk.api.v2.slot;

import java.util.Map;

public final class GMAdSlotRewardVideo {
    private final String settings;
    private final String rewardName;
    private final int rewardAmount;

    private GMAdSlotRewardVideo(Builder b) {
        settings = b.s.toString();
        rewardName = b.rewardName;
        rewardAmount = b.rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    @Override
    public String toString() {
        return settings;
    }

    public static class Builder {
        private final StringBuilder s = new StringBuilder();
        private String rewardName;
        private int rewardAmount;

        private Builder put(String key, Object value) {
            s.append(' ').append(key).append('=').append(value);
            return this;
        }

        public Builder setMuted(boolean muted) {
            return put("muted", muted);
        }

        public Builder setVolume(float volume) {
            return put("volume", volume);
        }

        public Builder setGMAdSlotGDTOption(GMAdSlotGDTOption option) {
            // Keeps only whether an option was passed; the real builder keeps the option itself
            // for the slot.
            return put("gdtOption", option != null);
        }

        public Builder setGMAdSlotBaiduOption(GMAdSlotBaiduOption option) {
            return put("baiduOption", option != null);
        }

        public Builder setCustomData(Map<String, String> data) {
            return put("customData", data);
        }

        public Builder setRewardName(String name) {
            rewardName = name;
            return put("rewardName", name);
        }

        public Builder setRewardAmount(int amount) {
            rewardAmount = amount;
            return put("rewardAmount", amount);
        }

        public Builder setUserID(String userId) {
            return put("userID", userId);
        }

        public Builder setUseSurfaceView(boolean use) {
            return put("useSurfaceView", use);
        }

        public Builder setOrientation(int orientation) {
            return put("orientation", orientation);
        }

        public GMAdSlotRewardVideo build() {
            return new GMAdSlotRewardVideo(this);
        }
    }
}
