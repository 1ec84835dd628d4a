/*
 * Wraps a loaded CSJ reward video ad for hosted display. The constructor attaches interaction and
 * download listeners to the ad right away, and each event is forwarded to the current event sink.
 * show hands the host activity to the provider, and bidding results go through sendWin and
 * sendLoss. destroy only drops the ad reference, so later show, price and metadata calls do
 * nothing or return empty values.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterHostedRewardSession;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class TapCSJRewardSession implements AdapterHostedRewardSession {

    /**
     * Set once by destroy; isValid and show check it along with the null ad.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    private TTRewardVideoAd ad;
    /**
     * Volatile so that a sink set later is seen by the listeners. Events that arrive before
     * setEventSink go to NONE.
     */
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    /**
     * The ad must be non-null, because listeners are attached to it here, before any sink is set.
     */
    TapCSJRewardSession(TTRewardVideoAd ad) {
        this.ad = ad;
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                // Reward events carry no view, so show and click both report null.
                eventSink.onShow(null);
            }

            @Override
            public void onAdVideoBarClick() {
                eventSink.onClick(null);
            }

            @Override
            public void onAdClose() {
                eventSink.onClose();
            }

            @Override
            public void onVideoComplete() {
                // This session tracks no duration, so completion always reports 0.
                eventSink.onVideoComplete(0L);
            }

            @Override
            public void onVideoError() {
                // This callback gives no error details, so a fixed -1 and an empty message are
                // sent.
                eventSink.onVideoFailure(-1, "");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                eventSink.onRewardVerify(rewardVerify, rewardAmount, rewardName, errorCode, errorMsg);
            }

            @Override
            public void onRewardArrived(boolean isVerify, int rewardType, Bundle rewardBundle) {

            }

            @Override
            public void onSkippedVideo() {
                eventSink.onSkip();
            }
        });
        this.ad.setDownloadListener(new TTAppDownloadListener() {
            // Per-session flags. Start is reported on the first active tick, and again after a
            // pause, failure or finish clears downloading; finish and install are each reported at
            // most once.
            private final AtomicBoolean downloading = new AtomicBoolean(false);
            private final AtomicBoolean finished = new AtomicBoolean(false);
            private final AtomicBoolean installed = new AtomicBoolean(false);

            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (downloading.compareAndSet(false, true)) {
                    eventSink.onDownloadStart(totalBytes, appName, fileName);
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                downloading.set(false);
                // The callback total is passed for both size arguments, unlike the native session,
                // which uses the ad's app size; install reports 0.
                eventSink.onDownloadFailure(totalBytes, totalBytes, currBytes, appName, fileName, -1, "");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                downloading.set(false);
                if (finished.compareAndSet(false, true)) {
                    eventSink.onDownloadComplete(totalBytes, totalBytes, appName, fileName);
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (installed.compareAndSet(false, true)) {
                    eventSink.onInstalled(0L, appName, fileName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                downloading.set(false);
                eventSink.onDownloadPause(totalBytes, totalBytes, currBytes, appName, fileName);
            }
        });
    }

    @Override
    public void destroy() {
        // Only the first call clears the reference, and no provider call is made.
        if (destroyed.compareAndSet(false, true)) {
            ad = null;
        }
    }

    @Override
    public Map<String, Object> getMetadata() {
        TTRewardVideoAd currentAd = ad;
        return currentAd == null
                ? Collections.<String, Object>emptyMap()
                : AdapterAdMetadata.fromProvider(currentAd.getMediaExtraInfo());
    }

    @Override
    public long getPrice() {
        TTRewardVideoAd currentAd = ad;
        return currentAd == null ? 0L : Utils.getCSJPrice(currentAd);
    }

    @Override
    public boolean isValid() {
        TTRewardVideoAd currentAd = ad;
        // Valid only until destroy, and only while the provider's expiration timestamp is still in
        // the future.
        return !destroyed.get()
                && currentAd != null
                && currentAd.getExpirationTimestamp() > System.currentTimeMillis();
    }

    @Override
    public void sendLoss(long winnerPriceCents, String lossReason, String adnId) {
        TTRewardVideoAd currentAd = ad;
        if (currentAd != null) {
            // The winner price is widened to double and the fixed code "102" is sent with the
            // winner's adnId, as in the other sessions; lossReason is not sent.
            currentAd.loss((double) winnerPriceCents, "102", adnId);
        }
    }

    @Override
    public void sendWin(long priceCents, long secondPriceCents, String testExtra) {
        TTRewardVideoAd currentAd = ad;
        if (currentAd != null) {
            // Only the winning price reaches the provider; secondPriceCents and testExtra are not
            // sent.
            currentAd.win((double) priceCents);
        }
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        this.eventSink = eventSink == null ? AdapterAdEventSink.NONE : eventSink;
    }

    @Override
    public void show(Activity activity) {
        TTRewardVideoAd currentAd = ad;
        // Does nothing after destroy.
        if (destroyed.get() || currentAd == null) {
            return;
        }
        currentAd.showRewardVideoAd(activity);
    }
}
