/* Stand-in for GroMore's user info for traffic segmentation: keeps what it is given, for the SDK's log. */
package com.bytedance.msdk.api.v2;

import java.util.Map;

public class GMConfigUserInfoForSegment {
    final StringBuilder s = new StringBuilder();

    /**
     * The setters only append "key=value" text for logging; the real class passes these values to
     * the SDK for segmentation.
     */
    private void put(String key, Object value) {
        s.append(' ').append(key).append('=').append(value);
    }

    public void setUserId(String userId) {
        put("userId", userId);
    }

    public void setGender(String gender) {
        put("gender", gender);
    }

    public void setChannel(String channel) {
        put("channel", channel);
    }

    public void setSubChannel(String subChannel) {
        put("subChannel", subChannel);
    }

    public void setAge(int age) {
        put("age", age);
    }

    public void setUserValueGroup(String group) {
        put("userValueGroup", group);
    }

    public void setCustomInfos(Map<String, String> infos) {
        put("customInfos", infos);
    }
}
