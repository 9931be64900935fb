/* Stand-in for GroMore's Baidu slot options: none are set by the app. */
package com.bytedance.msdk.api.v2.slot;

public final class GMAdSlotBaiduOption {
    public static class Builder {
        public GMAdSlotBaiduOption build() {
            return new GMAdSlotBaiduOption();
        }
    }
}
