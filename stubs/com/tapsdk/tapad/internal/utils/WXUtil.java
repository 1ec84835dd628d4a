// Stand-in for the ad runtime's WeChat helper (outside code). Members only; behaviour comes in part 2.
package com.tapsdk.tapad.internal.utils;

import android.content.Context;

public final class WXUtil {
    private WXUtil() {}

    public static boolean launchMiniProgram(Context context, String wxAppId, String miniProgramId, String path,
        int type) {
        return false;
    }
}
