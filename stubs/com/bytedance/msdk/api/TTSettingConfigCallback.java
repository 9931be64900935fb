/* Stand-in for GroMore's older config-ready callback type, a GMSettingConfigCallback. */
package com.bytedance.msdk.api;

import com.bytedance.msdk.api.v2.GMSettingConfigCallback;

public interface TTSettingConfigCallback extends GMSettingConfigCallback {
}
