/*
 * Loads template feed ads through TTAdSdk and wraps each non-null result in a
 * TapCSJExpressFeedSession. The accepted pixel size is converted to whole dp, with the screen
 * width as the fallback for width. The same dp pair is used for both the express view size and the
 * image size.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedLoader;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterViewSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * CSJ 模板信息流广告加载器。
 */
public final class TapCSJExpressFeedAdLoader implements AdapterExpressFeedLoader {

    @Override
    public void load(Context context, AdapterLoadRequest loadRequest, AdapterLoadCallback<AdapterExpressFeedSession> loadCallback) {
        // Without a successful TapCSJManagerHolder init the load fails at once with code 9999 and
        // no SDK request is made.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            loadCallback.onFailure(9999, "请初始化SDK");
            return;
        }

        // 将认可的广告位尺寸转换为穿山甲的 dp 尺寸（需要屏幕密度等信息）
        int acceptedWidthDp = (int) AdapterViewSupport.pxToDp(context, loadRequest.getAcceptedWidthPx());
        // The int casts truncate toward zero, so any fractional dp in width or height is dropped.
        int acceptedHeightDp = (int) AdapterViewSupport.pxToDp(context, loadRequest.getAcceptedHeightPx());
        // 未指定宽度时使用屏幕宽度
        if (acceptedWidthDp == 0) {
            // Any width that truncates to 0 dp is replaced by the screen width in dp. A height of
            // 0 is passed on unchanged.
            acceptedWidthDp = (int) AdapterViewSupport.screenWidthDp(context);
        }

        // The request's preload flag picks PRELOAD or LOAD for the slot.
        AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(loadRequest.getPlacementId())
            .setAdCount(loadRequest.getAdCount())
            .setExpressViewAcceptedSize(acceptedWidthDp, acceptedHeightDp)
            .setImageAcceptedSize(acceptedWidthDp, acceptedHeightDp)
            .setAdLoadType(loadRequest.isPreload() ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
            .build();

        TTAdSdk.getAdManager()
            .createAdNative(context)
            .loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String msg) {
                    loadCallback.onFailure(code, msg);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // Null entries are skipped. A null list, an empty list or a list of only nulls
                    // still ends in onSuccess with an empty session list rather than in onFailure.
                    List<AdapterExpressFeedSession> sessions = new ArrayList<>();
                    if (ads != null) {
                        for (TTNativeExpressAd ad : ads) {
                            if (ad == null) {
                                continue;
                            }
                            sessions.add(new TapCSJExpressFeedSession(ad, context));
                        }
                    }
                    loadCallback.onSuccess(sessions);
                }
            });
    }
}
