// Stand-in for the ad network SDK (outside code): only the members the project calls; the ads it serves are plain fakes.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** A full-screen video ad. */
public class h0_2 extends StandInAd {
    private volatile a_2 listener;

    h0_2() {
    }

    public interface a_2 {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(a_2 listener) {
        this.listener = listener;
    }

    /** The stand-in's ads offer no app download. */
    public void setDownloadListener(z_2 listener) {
    }

    /** Plays the whole video at once: show, complete, close; nothing at all with StandIn.showFails. */
    public void showFullScreenVideoAd(Activity activity) {
        a_2 l = listener;
        if (l == null || TTAdSdk.StandIn.showFails) {
            return;
        }
        l.onAdShow();
        l.onVideoComplete();
        l.onAdClose();
    }
}
