package com.tapsdk.tapad.lib_csjadapter.utils;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.h0_2;
import com.bytedance.sdk.openadsdk.l0_2;

import java.util.Map;

public final class Utils {

    private Utils() {
    }

    /**
     * The CSJ app id the SDK already runs with, "" when it has not been started.
     */
    public static String getAppId() {
        return TTAdSdk.getAppId();
    }

    public static long getCSJPrice(TTRewardVideoAd ad) {
        return price(ad.getMediaExtraInfo());
    }

    public static long getCSJPrice(h0_2 ad) {
        return price(ad.getMediaExtraInfo());
    }

    public static long getCSJPrice(TTNativeExpressAd ad) {
        return price(ad.getMediaExtraInfo());
    }

    public static long getCSJPrice(TTNativeAd ad) {
        return price(ad.getMediaExtraInfo());
    }

    public static long getCSJPrice(l0_2 ad) {
        return price(ad.getMediaExtraInfo());
    }

    /**
     * The "price" of CSJ's extra info, in fen, rounded; 0 when it is missing or not a number.
     */
    private static long price(Map<String, Object> extra) {
        Object value = extra == null ? null : extra.get("price");
        if (value == null) {
            return 0L;
        }
        try {
            return Math.round(Double.parseDouble(value.toString()));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
