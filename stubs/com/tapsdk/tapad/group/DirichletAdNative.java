// Stand-in for the ad mediation (outside ad runtime): it serves reward requests from the one network adapter the app hands it.
package com.tapsdk.tapad.group;

import android.content.Context;

import com.tapsdk.tapad.group.adapter.AdapterHostedRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoader;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;

import java.util.List;

public final class DirichletAdNative {
    private final Context context;

    DirichletAdNative(Context context) {
        this.context = context;
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(DirichletRewardVideoAd ad);
    }

    /**
     * Asks the network adapter for one hosted reward ad; the space id is its placement at the
     * network, the reward and extra go along as given.
     */
    public void loadRewardVideoAd(DirichletAdRequest request, RewardVideoAdListener listener) {
        AdapterRewardLoader loader = DirichletAdManager.get().rewardLoader;
        if (loader == null) {
            listener.onError(-1, "mediation not initialized");
            return;
        }
        AdapterLoadRequest common = new AdapterLoadRequest(String.valueOf(request.spaceId), false, 1, 0, 0);
        loader.load(context, new AdapterRewardLoadRequest(common, false, request.rewardAmount, request.rewardName,
                request.extra1, null), new AdapterLoadCallback<AdapterRewardSession>() {
            @Override
            public void onSuccess(List<AdapterRewardSession> sessions) {
                for (AdapterRewardSession session : sessions) {
                    if (session instanceof AdapterHostedRewardSession) {
                        listener.onRewardVideoAdLoad(new DirichletRewardVideoAd((AdapterHostedRewardSession) session));
                        return;
                    }
                }
                listener.onError(-2, "no ad");
            }

            @Override
            public void onFailure(int code, String message) {
                listener.onError(code, message);
            }
        });
    }
}
