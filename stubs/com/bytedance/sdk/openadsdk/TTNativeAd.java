// Stand-in for the ad network SDK (outside code): only the members the project calls; the ads it serves are plain fakes.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/** A self-rendered ad. The stand-in's carry no creative: an image ad with no text, image or app. */
public class TTNativeAd extends StandInAd {
    private volatile AdInteractionListener listener;

    TTNativeAd() {
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    public void registerViewForInteraction(ViewGroup container, List<View> imageViews, List<View> clickViews,
                                           List<View> creativeViews, List<View> directDownloadViews, View dislikeView,
                                           AdInteractionListener listener) {
        this.listener = listener;
        register(container, clickViews, creativeViews, directDownloadViews, v -> {
            AdInteractionListener l = this.listener;
            if (l != null) l.onAdClicked(v, this);
        }, v -> {
            AdInteractionListener l = this.listener;
            if (l != null) l.onAdCreativeClick(v, this);
        }, () -> {
            AdInteractionListener l = this.listener;
            if (l != null) l.onAdShow(this);
        });
    }

    public void destroy() {
        listener = null;
    }

    public void setActivityForDownloadApp(Activity activity) {
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public Bitmap getAdLogo() { return null; }
    public View getAdView() { return null; }
    /** 3: a large image (5 and 15 would be video). */
    public int getImageMode() { return 3; }
    public int getInteractionType() { return 3; }
    public int getAppSize() { return 0; }
    public ComplianceInfo getComplianceInfo() { return null; }
    public String getTitle() { return ""; }
    public String getDescription() { return ""; }
    public TTImage getIcon() { return null; }
    public TTImage getVideoCoverImage() { return null; }
    public List<TTImage> getImageList() { return Collections.emptyList(); }
}
