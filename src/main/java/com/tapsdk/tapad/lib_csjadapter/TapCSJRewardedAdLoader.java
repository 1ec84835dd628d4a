/*
 * Loads reward ads from CSJ after checking that the provider SDK was initialized, and uses the
 * request to choose between a hosted reward video and self-rendered feed ads. The hosted path
 * delivers one TapCSJRewardSession through whichever provider callback first supplies an ad. The
 * self-rendered path wraps each returned feed ad in a TapCSJNativeFullscreenSession. Load errors
 * are passed to the callback unchanged as failures.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoader;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TapCSJRewardedAdLoader implements AdapterRewardLoader {

    @Override
    public void load(Context context,
                     AdapterRewardLoadRequest request,
                     AdapterLoadCallback<AdapterRewardSession> callback) {
        // When the holder's initSuccess flag is false, this fails at once with code -1 and a fixed
        // message, and makes no provider call.
        if (!TapCSJManagerHolder.initSuccess.get()){
            callback.onFailure(-1,"请初始化sdk");
            return;
        }
        if (request.isSelfRendered()) {
            loadSelfRendered(context, request, callback);
        } else {
            loadHosted(context, request, callback);
        }
    }

    private void loadHosted(Context context,
                            AdapterRewardLoadRequest request,
                            AdapterLoadCallback<AdapterRewardSession> callback) {
        AdapterLoadRequest common = request.getCommon();
        // Reward amount, name, extra and user ID come from the reward request. Placement and
        // preload come from the shared common request, and preload selects PRELOAD rather than
        // LOAD.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(common.getPlacementId())
                .setAdLoadType(common.isPreload() ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setRewardAmount(request.getRewardAmount())
                .setRewardName(request.getRewardName())
                .setExt(request.getRewardExtra())
                .setUserID(request.getUserId())
                .build();

        TTAdSdk.getAdManager().createAdNative(context)
                .loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    // Holds the first ad reported. There is one per listener, so a single load
                    // produces at most one success.
                    private TTRewardVideoAd accepted;

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                        complete(ad);
                    }

                    @Override
                    public void onError(int code, String message) {
                        callback.onFailure(code, message);
                    }

                    // Either the load or the cached callback may deliver the ad; report it only once.
                    private void complete(TTRewardVideoAd ad) {
                        if (accepted != null) {
                            return;
                        }
                        // A null ad is ignored, so if both callbacks bring null the caller gets no
                        // success from this path.
                        if (ad == null) {
                            return;
                        }
                        accepted = ad;
                        callback.onSuccess(Collections.<AdapterRewardSession>singletonList(
                                new TapCSJRewardSession(ad)));
                    }

                    @Override
                    public void onRewardVideoCached() {
                    }

                    @Override
                    public void onRewardVideoCached(TTRewardVideoAd ad) {
                        complete(ad);
                    }
                });
    }

    private void loadSelfRendered(Context context,
                                  AdapterRewardLoadRequest request,
                                  AdapterLoadCallback<AdapterRewardSession> callback) {
        AdapterLoadRequest common = request.getCommon();
        // Unlike the hosted slot, this asks for adCount ads at the accepted image size in pixels
        // and sets no reward fields.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(common.getPlacementId())
                .setAdCount(common.getAdCount())
                .setImageAcceptedSize(request.getAcceptedImageWidthPx(), request.getAcceptedImageHeightPx())
                .setAdLoadType(common.isPreload() ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .build();

        TTAdSdk.getAdManager().createAdNative(context)
                .loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                    @Override
                    public void onFeedAdLoad(List<TTFeedAd> ads) {
                        List<AdapterRewardSession> sessions = new ArrayList<>();
                        // A null list and null entries are skipped, so success may carry an empty
                        // list; [ad, null, ad] gives two sessions.
                        if (ads != null) {
                            for (TTFeedAd ad : ads) {
                                if (ad == null) {
                                    continue;
                                }
                                sessions.add(new TapCSJNativeFullscreenSession(ad));
                            }
                        }
                        callback.onSuccess(sessions);
                    }

                    @Override
                    public void onError(int code, String message) {
                        callback.onFailure(code, message);
                    }
                });
    }
}
