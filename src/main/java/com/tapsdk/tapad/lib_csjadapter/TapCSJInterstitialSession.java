/*
 * Wraps one loaded full-screen video ad as a hosted interstitial session. It forwards the ad's
 * playback and download callbacks to a replaceable event sink, and routes bidding, metadata,
 * display and validity queries to the ad. The constructor registers both listener sets once, and
 * each listener reads the volatile sink when its callback fires, so a sink set later still
 * receives events. After destroy clears the ad reference, each ad-facing method does nothing or
 * returns an empty default.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.h0_2;
import com.bytedance.sdk.openadsdk.z_2;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterHostedInterstitialSession;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class TapCSJInterstitialSession implements AdapterHostedInterstitialSession {

    /**
     * Cleared by destroy. Each method copies it into a local before the null check, so a
     * concurrent destroy cannot null it between the check and the use.
     */
    private h0_2 ad;

    /**
     * Starts as the NONE sink so callbacks that arrive before setEventSink are absorbed. It is
     * volatile so listener threads see a sink set from another thread.
     */
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    TapCSJInterstitialSession(h0_2 ad) {
        this.ad = ad;
        bindInteractionEvents(ad);
        bindDownloadEvents(ad);
    }

    @Override
    public void setEventSink(AdapterAdEventSink sink) {
        // A null sink is replaced with NONE so the listeners never need their own null checks.
        eventSink = sink != null ? sink : AdapterAdEventSink.NONE;
    }

    private void bindInteractionEvents(h0_2 ad) {
        ad.setFullScreenVideoAdInteractionListener(new h0_2.a_2() {
            @Override
            public void onAdShow() {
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
                // The completion callback carries no duration, so 0 is forwarded.
                eventSink.onVideoComplete(0);
            }

            @Override
            public void onSkippedVideo() {
                eventSink.onSkip();
            }
        });
    }

    private void bindDownloadEvents(h0_2 ad) {
        ad.setDownloadListener(new z_2() {
            // Each flag lets its event fire at most once per run. A pause or failure clears
            // hasStart, so the next active callback reports a fresh start, while the finish and
            // install flags are never cleared.
            private final AtomicBoolean hasStart = new AtomicBoolean(false);
            private final AtomicBoolean hasFinish = new AtomicBoolean(false);
            private final AtomicBoolean hasInstall = new AtomicBoolean(false);

            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (hasStart.compareAndSet(false, true)) {
                    eventSink.onDownloadStart(totalBytes, appName, fileName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                hasStart.set(false);
                eventSink.onDownloadPause(totalBytes,
                        totalBytes,
                        currBytes,
                        appName,
                        fileName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                hasStart.set(false);
                eventSink.onDownloadFailure(totalBytes,
                        totalBytes,
                        currBytes,
                        appName,
                        fileName,
                        -1,
                        "");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (hasFinish.compareAndSet(false, true)) {
                    eventSink.onDownloadComplete(totalBytes, totalBytes, appName, fileName);
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (hasInstall.compareAndSet(false, true)) {
                    eventSink.onInstalled(0, appName, fileName);
                }
            }
        });
    }

    @Override
    public void destroy() {
        ad = null;
    }

    @Override
    public long getPrice() {
        h0_2 ad = this.ad;
        return ad == null ? 0 : Utils.getCSJPrice(ad);
    }

    @Override
    public void sendWin(long price, long secondPrice, String tag) {
        h0_2 ad = this.ad;
        if (ad != null) {
            // The win is reported with this ad's own price, not the second price.
            ad.win((double) price);
        }
    }

    @Override
    public void sendLoss(long winnerPrice, String reason, String extra) {
        h0_2 ad = this.ad;
        if (ad != null) {
            // Losses always carry the fixed code "102" in place of the caller's reason.
            ad.loss((double) winnerPrice, "102", extra);
        }
    }

    @Override
    public Map<String, Object> getMetadata() {
        h0_2 ad = this.ad;
        if (ad == null) {
            return Collections.emptyMap();
        }
        return AdapterAdMetadata.fromProvider(ad.getMediaExtraInfo());
    }

    @Override
    public void show(Activity activity) {
        h0_2 ad = this.ad;
        if (ad != null) {
            ad.showFullScreenVideoAd(activity);
        }
    }

    @Override
    public boolean isValid() {
        h0_2 ad = this.ad;
        // The ad counts as valid only while it has not been destroyed and its expiration
        // timestamp, compared in epoch milliseconds with the current time, is still in the future.
        return ad != null && ad.getExpirationTimestamp() > System.currentTimeMillis();
    }
}
