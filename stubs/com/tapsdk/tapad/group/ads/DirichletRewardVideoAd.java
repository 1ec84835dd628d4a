// Stand-in for the ad mediation (outside ad runtime): it serves reward requests from the one network adapter the app hands it.
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.view.View;

import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterHostedRewardSession;

import java.util.Map;

/** One loaded reward ad: the network adapter's session as the app sees it. */
public final class DirichletRewardVideoAd {
    private final AdapterHostedRewardSession session;

    public DirichletRewardVideoAd(AdapterHostedRewardSession session) {
        this.session = session;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdClose();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String message);

        void onAdClick();
    }

    public boolean isValid() {
        return session.isValid();
    }

    public void destroy() {
        session.destroy();
    }

    public void showRewardVideoAd(Activity activity) {
        session.show(activity);
    }

    /** The network's extra info about the ad, its "price" among them. */
    public Map<String, Object> getDirichletExtraInfo() {
        return session.getMetadata();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        session.setEventSink(new AdapterAdEventSink() {
            @Override
            public void onShow(View view) {
                listener.onAdShow();
            }

            @Override
            public void onClick(View view) {
                listener.onAdClick();
            }

            @Override
            public void onClose() {
                listener.onAdClose();
            }

            @Override
            public void onRewardVerify(boolean verified, int amount, String name, int code, String message) {
                listener.onRewardVerify(verified, amount, name, code, message);
            }
        });
    }
}
