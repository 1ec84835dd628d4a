// Stand-in for the ad network SDK (outside code): only the members the project calls; the ads it serves are plain fakes.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static volatile r_2 config;

    private TTAdSdk() {
    }

    public interface a_2 {
        void success();

        void fail(int code, String message);
    }

    /** How the stand-in's next ads behave; tests and the start set it. */
    public static final class StandIn {
        /** Not 0: every load fails with this code. */
        public static volatile int loadErrorCode;
        /** A shown reward ad reports its reward as refused. */
        public static volatile boolean rewardRefused;
        /** A shown ad reports a video error and nothing else. */
        public static volatile boolean showFails;
        /** The price in fen an ad carries in its extra info ("price"). */
        public static volatile double price;

        public static void reset() {
            loadErrorCode = 0;
            rewardRefused = false;
            showFails = false;
            price = 0;
        }
    }

    public static void init(Context context, r_2 config) {
        TTAdSdk.config = config;
    }

    public static void start(a_2 callback) {
        if (config == null) {
            callback.fail(4000, "init() first");
        } else {
            callback.success();
        }
    }

    public static void updateAdConfig(r_2 update) {
        r_2 current = config;
        if (current != null) {
            current.data = update.data;
        }
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    /** The app id the SDK was started with, "" before. */
    public static String getAppId() {
        r_2 current = config;
        return current == null || current.appId == null ? "" : current.appId;
    }
}
