/*
 * Loads interstitial ads in one of two modes chosen per request. Self-rendered requests fetch feed
 * ads and wrap each in a TapCSJNativeFullscreenSession. Hosted requests fetch a full-screen video
 * ad and wrap it in a TapCSJInterstitialSession. Both paths read placement, count and preload flag
 * from the common load request, run only after the shared init check in load, and report only
 * through the given callback.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoader;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * CSJ 插屏广告加载器。
 */
public final class TapCSJInterstitialAdLoader implements AdapterInterstitialLoader {

    /**
     * Failure code used when a self-rendered load yields no usable feed ad.
     */
    private static final int ERROR_CREATIVE_TYPE_UNSUPPORTED = 10003;

    @Override
    public void load(Context context, AdapterInterstitialLoadRequest request, AdapterLoadCallback<AdapterInterstitialSession> callback) {
        // Checked before either mode. Until TapCSJManagerHolder reports init success, the load
        // fails with 9999 and no SDK call is made.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "请初始化SDK");
            return;
        }
        boolean selfRendered = request.isSelfRendered();
        // Both modes use only the common part of the interstitial request after this point.
        AdapterLoadRequest loadRequest = request.getCommon();
        if (selfRendered) {
            loadSelfRendered(context, loadRequest, callback);
        } else {
            loadHosted(context, loadRequest, callback);
        }
    }

    private void loadSelfRendered(Context context, AdapterLoadRequest request, AdapterLoadCallback<AdapterInterstitialSession> callback) {
        // The accepted size goes to the image size in raw pixels, with no dp conversion, and no
        // express view size is set on this path.
        AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(request.getPlacementId())
            .setAdLoadType(request.isPreload() ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
            .setAdCount(request.getAdCount())
            .setImageAcceptedSize(request.getAcceptedWidthPx(), request.getAcceptedHeightPx())
            .build();

        TTAdSdk.getAdManager()
            .createAdNative(context)
            .loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int code, String msg) {
                    callback.onFailure(code, msg);
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> ads) {
                    List<AdapterInterstitialSession> sessions = new ArrayList<>();
                    if (ads != null) {
                        for (TTFeedAd feedAd : ads) {
                            if (feedAd != null) {
                                sessions.add(new TapCSJNativeFullscreenSession(feedAd));
                            }
                        }
                    }
                    // A null list, an empty list or a list of only nulls fails with
                    // ERROR_CREATIVE_TYPE_UNSUPPORTED instead of succeeding with no sessions.
                    if (sessions.isEmpty()) {
                        callback.onFailure(ERROR_CREATIVE_TYPE_UNSUPPORTED, "CSJ Interstitial 自渲染素材为空");
                        return;
                    }
                    callback.onSuccess(sessions);
                }
            });
    }

    private void loadHosted(Context context, AdapterLoadRequest request, AdapterLoadCallback<AdapterInterstitialSession> callback) {
        // Hosted slots carry no size; only placement, load type and count are set.
        AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(request.getPlacementId())
            .setAdLoadType(request.isPreload() ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
            .setAdCount(request.getAdCount())
            .build();

        TTAdSdk.getAdManager()
            .createAdNative(context)
            .loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                // A new listener is built for each load, so this field holds state for one load
                // call only. A non-null value means success has already been reported.
                private TapCSJInterstitialSession session;

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    complete(ad);
                }

                // This cached notice carries no ad to wrap, so it is ignored.
                @Override
                public void onFullScreenVideoCached() {
                }

                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                    complete(ad);
                }

                // Both the load callback and the cached-with-ad callback lead here. Whichever
                // first brings a non-null ad creates the session and calls onSuccess, and later
                // calls are ignored. For example, load(ad) followed by cached(ad) gives one
                // onSuccess with a one-element list.
                private void complete(TTFullScreenVideoAd ad) {
                    if (session == null && ad != null) {
                        session = new TapCSJInterstitialSession(ad);
                        callback.onSuccess(Collections.singletonList(session));
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    // SDK errors are passed through with their own code and message.
                    callback.onFailure(code, msg);
                }
            });
    }

}
