/*
 * Loads native feed ads through the library and hands the adapter callback one
 * TapCSJNativeFeedSession per returned ad. The load fails at once if initialization has not
 * succeeded.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.b_2;
import com.bytedance.sdk.openadsdk.g0_2;
import com.bytedance.sdk.openadsdk.v_2;
import com.bytedance.sdk.openadsdk.x_2;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedLoader;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads CSJ native feed ads and wraps each of them into an adapter session.
 */
public final class TapCSJNativeFeedAdLoader implements AdapterNativeFeedLoader {

    @Override
    public void load(Context context, AdapterLoadRequest request, final AdapterLoadCallback<AdapterNativeFeedSession> callback) {
        // Checked before any request is built, so without a successful start the load fails
        // immediately with code 9999.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "请初始化SDK");
            return;
        }

        b_2.b_3 builder = new b_2.b_3()
                .setCodeId(request.getPlacementId())
                .setAdCount(request.getAdCount());
        // The image size hints are passed in pixels straight from the request.
        builder.setImageAcceptedSize(request.getAcceptedWidthPx(), request.getAcceptedHeightPx());

        // The request's preload flag chooses between the PRELOAD and LOAD load types.
        b_2 adSlot = builder.setAdLoadType(request.isPreload() ? v_2.PRELOAD : v_2.LOAD).build();
        TTAdSdk.getAdManager().createAdNative(context).loadFeedAd(adSlot, new x_2.c() {
            @Override
            public void onError(int errCode, String message) {
                callback.onFailure(errCode, message);
            }

            @Override
            public void onFeedAdLoad(List<g0_2> list) {
                // Sessions keep the library's order, and an empty result still reports success
                // with no sessions.
                List<AdapterNativeFeedSession> sessions = new ArrayList<>();
                for (g0_2 item : list) {
                    sessions.add(new TapCSJNativeFeedSession(item));
                }
                callback.onSuccess(sessions);
            }
        });
    }
}
