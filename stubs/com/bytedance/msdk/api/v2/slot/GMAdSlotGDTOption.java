/* Stand-in for GroMore's GDT (Tencent ads) slot options: none are set by the app. */
package com.bytedance.msdk.api.v2.slot;

public final class GMAdSlotGDTOption {
    public static class Builder {
        public GMAdSlotGDTOption build() {
            return new GMAdSlotGDTOption();
        }
    }
}
