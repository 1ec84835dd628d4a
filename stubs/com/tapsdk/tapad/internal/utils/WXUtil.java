// Stand-in for the ad runtime's WeChat helper (outside code), on the WeChat OpenSDK: opens a
// mini program; false when WeChat is not installed or the request is not sent.
package com.tapsdk.tapad.internal.utils;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WXUtil {
    private WXUtil() {}

    public static boolean launchMiniProgram(Context context, String wxAppId, String miniProgramId, String path,
        int type) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, wxAppId);
        if (!api.isWXAppInstalled()) return false;
        WXLaunchMiniProgram.Req request = new WXLaunchMiniProgram.Req();
        request.userName = miniProgramId;
        request.path = path;
        request.miniprogramType = type;
        return api.sendReq(request);
    }
}
