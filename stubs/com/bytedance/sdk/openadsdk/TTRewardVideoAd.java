// Stand-in for the ad network SDK (outside code): only the members the project calls; the ads it serves are plain fakes.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

public class TTRewardVideoAd extends StandInAd {
    private final AdSlot slot;
    private volatile RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isVerify, int rewardType, Bundle rewardBundle);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** The stand-in's ads offer no app download. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /**
     * Plays the whole video at once: show, complete, the reward verification for the slot's
     * reward, close. StandIn.showFails makes it a video error only; StandIn.rewardRefused refuses
     * the reward.
     */
    public void showRewardVideoAd(Activity activity) {
        RewardAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        if (TTAdSdk.StandIn.showFails) {
            l.onVideoError();
            return;
        }
        l.onAdShow();
        l.onVideoComplete();
        boolean verified = !TTAdSdk.StandIn.rewardRefused;
        l.onRewardVerify(verified, slot.rewardAmount, slot.rewardName, verified ? 0 : 1, verified ? "" : "reward refused");
        l.onRewardArrived(verified, 0, new Bundle());
        l.onAdClose();
    }
}
