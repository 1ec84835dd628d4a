package com.plugin;

import android.app.Activity;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions;

/**
 * Starts the game-service SDK once, after privacy consent, then lets NativeBridge start the
 * update check.
 */
public class SdkInitHelper {
    /** This game's client id and token at the game service (placeholders). */
    private static final String CLIENT_ID = "game-client-id";
    private static final String CLIENT_TOKEN = "game-client-token";

    private static boolean initialized = false;

    public static void init(Activity activity) {
        if (initialized) {
            return;
        }
        initialized = true;
        TapTapSdk.init(activity.getApplicationContext(), new TapTapSdkOptions(CLIENT_ID, CLIENT_TOKEN));
        NativeBridge.onTapSdkInitialized();
    }
}
