/*
 * Loads banner express ads through TTAdSdk and wraps each non-null returned ad in a
 * TapCSJBannerSession. The request's accepted pixel size is resolved once into both dp and px
 * values. The dp pair goes into the AdSlot, and the px pair is handed to every session, so all
 * banners from one load are laid out at the same size. Results and errors reach the caller only
 * through the supplied callback, which gets exactly one outcome per SDK response.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tapsdk.tapad.group.adapter.AdapterBannerLoader;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * CSJ Banner 广告加载器。
 */
public final class TapCSJBannerLoader implements AdapterBannerLoader {

    @Override
    public void load(Context context, AdapterLoadRequest request, AdapterLoadCallback<AdapterBannerSession> loadCallback) {
        // Fails at once with code 9999 while TapCSJManagerHolder has not flagged a successful
        // init, so no SDK call is made before setup.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            loadCallback.onFailure(9999, "请初始化SDK");
            return;
        }

        // 将认可的广告位尺寸转换为穿山甲的 dp 尺寸（需要屏幕密度等信息）
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The size comes from the requested pixels, the screen density and the screen width in
        // pixels. The Size object is final so the listener below can capture it and pass its pixel
        // values to each session.
        final TapCSJBannerSizeResolver.Size bannerSize = TapCSJBannerSizeResolver.resolve(
            request.getAcceptedWidthPx(),
            request.getAcceptedHeightPx(),
            metrics.density,
            metrics.widthPixels
        );

        // The request's preload flag selects PRELOAD or LOAD, and deep links are always enabled
        // for banner slots.
        AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(request.getPlacementId())
            .setExpressViewAcceptedSize(bannerSize.widthDp, bannerSize.heightDp)
            .setSupportDeepLink(true)
            .setAdCount(request.getAdCount())
            .setAdLoadType(request.isPreload() ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
            .build();

        TTAdSdk.getAdManager()
            .createAdNative(context)
            .loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String msg) {
                    loadCallback.onFailure(code, msg);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // A null or empty list is turned into a failure rather than a success with no
                    // sessions.
                    if (ads == null || ads.isEmpty()) {
                        loadCallback.onFailure(9999, "Banner广告返回为空");
                        return;
                    }

                    List<AdapterBannerSession> sessionList = new ArrayList<>(ads.size());
                    for (TTNativeExpressAd ad : ads) {
                        if (ad == null) {
                            continue;
                        }
                        sessionList.add(new TapCSJBannerSession(ad, context, bannerSize.widthPx, bannerSize.heightPx));
                    }
                    // Reached when the list held only null entries. It is treated like an empty
                    // response, so onSuccess never receives an empty list.
                    if (sessionList.isEmpty()) {
                        loadCallback.onFailure(9999, "Banner广告返回为空");
                        return;
                    }
                    loadCallback.onSuccess(sessionList);
                }
            });
    }
}
