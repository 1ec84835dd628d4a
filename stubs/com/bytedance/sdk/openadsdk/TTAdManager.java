// Stand-in for the ad network SDK (outside code): only the members the project calls; the ads it serves are plain fakes.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {
    TTAdManager() {
    }

    public String getSDKVersion() {
        return "7.6.1.2";
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
