/* Stand-in for GroMore's privacy settings: the app says whether the SDK may read phone state. */
package com.bytedance.msdk.api.v2;

public abstract class GMPrivacyConfig {
    public abstract boolean isCanUsePhoneState();
}
