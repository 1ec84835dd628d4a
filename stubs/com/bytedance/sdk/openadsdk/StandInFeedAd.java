// Stand-in for the ad network SDK (outside code): only the members the project calls; the ads it serves are plain fakes.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/** The feed ad the stand-in serves: an image ad with no text, image or app, like TTNativeAd's. */
final class StandInFeedAd extends StandInAd implements g0_2 {
    private volatile a_2 listener;

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> unused, List<View> clickViews,
                                           List<View> creativeViews, List<View> directDownloadViews, View dislikeView, a_2 listener) {
        this.listener = listener;
        // The slots are read as the adapters fill them (the same as TTNativeAd's).
        register(container, clickViews, creativeViews, directDownloadViews, v -> {
            a_2 l = this.listener;
            if (l != null) l.onAdClicked(v, this);
        }, v -> {
            a_2 l = this.listener;
            if (l != null) l.onAdCreativeClick(v, this);
        }, () -> {
            a_2 l = this.listener;
            if (l != null) l.onAdShow(this);
        });
    }

    @Override
    public void destroy() {
        listener = null;
    }

    /** No video, so nothing plays. */
    @Override
    public void setVideoAdListener(b_2 listener) {
    }

    @Override
    public void setActivityForDownloadApp(Activity activity) {
    }

    @Override
    public void setDownloadListener(z_2 listener) {
    }

    @Override public Bitmap getAdLogo() { return null; }
    @Override public View getAdView() { return null; }
    @Override public String getTitle() { return ""; }
    @Override public String getDescription() { return ""; }
    @Override public j0_2 getIcon() { return null; }
    @Override public List<j0_2> getImageList() { return Collections.emptyList(); }
    @Override public int getImageMode() { return 3; }
    @Override public int getInteractionType() { return 3; }
    @Override public int getAppSize() { return 0; }
    @Override public int getAppScore() { return 0; }
    @Override public f_2 getComplianceInfo() { return null; }
}
