// Stand-in for the ad network SDK (outside code): only the members the project calls; the ads it serves are plain fakes.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Serves every load from the stand-in: the slot's count of fresh fakes (at least one), or the
 * StandIn.loadErrorCode error when that is set.
 */
public class TTAdNative implements x_2 {
    private static final String NO_FILL = "no ad (stand-in)";
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    private static <T> List<T> fill(int count, Supplier<T> ad) {
        List<T> ads = new ArrayList<>();
        for (int i = 0; i < Math.max(1, count); i++) {
            ads.add(ad.get());
        }
        return ads;
    }

    /**
     * Here the load and cached callbacks run at once on the calling thread, and errors come only
     * from the configured code. The SDK fetches ads over the network and reports load, caching or
     * errors later.
     */
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        int error = TTAdSdk.StandIn.loadErrorCode;
        if (error != 0) {
            listener.onError(error, NO_FILL);
            return;
        }
        TTRewardVideoAd ad = new TTRewardVideoAd(slot);
        listener.onRewardVideoAdLoad(ad);
        listener.onRewardVideoCached(ad);
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        int error = TTAdSdk.StandIn.loadErrorCode;
        if (error != 0) {
            listener.onError(error, NO_FILL);
            return;
        }
        TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
        listener.onFullScreenVideoAdLoad(ad);
        listener.onFullScreenVideoCached(ad);
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        int error = TTAdSdk.StandIn.loadErrorCode;
        if (error != 0) {
            listener.onError(error, NO_FILL);
        } else {
            listener.onFeedAdLoad(fill(slot.adCount, TTFeedAd::new));
        }
    }

    @Override
    public void loadFeedAd(b_2 slot, c listener) {
        int error = TTAdSdk.StandIn.loadErrorCode;
        if (error != 0) {
            listener.onError(error, NO_FILL);
        } else {
            listener.onFeedAdLoad(fill(slot.adCount, StandInFeedAd::new));
        }
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        int error = TTAdSdk.StandIn.loadErrorCode;
        if (error != 0) {
            listener.onError(error, NO_FILL);
        } else {
            listener.onNativeExpressAdLoad(fill(slot.adCount, () -> new TTNativeExpressAd(context, slot)));
        }
    }
}
