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

    /**
     * These getters return fixed empty strings, zeros, nulls or an empty list in this stub. The
     * SDK's feed ad returns the title, images, app data and controllers of the creative it served.
     */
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
    @Override public j0_2 getVideoCoverImage() { return null; }
    @Override public String getSource() { return ""; }
    @Override public String getButtonText() { return ""; }
    @Override public int getAppCommentNum() { return 0; }
    @Override public g_2 getDislikeInfo() { return null; }
    @Override public h getDownloadStatusController() { return null; }
    @Override public b1.e_2 getMediationManager() { return null; }

    // Not reached through the adapters: the stand-in's feed ads take no other registration, price,
    // listener, rendering or dislike dialog.
    @Override public void registerViewForInteraction(Activity activity, ViewGroup containerView, List<View> clickableViews,
            List<View> creativeViews, List<View> directDownloadViews, a_2 listener, w0.f_2 viewBinder) {}
    /**
     * These registrations do nothing in this stub, so clicks and shows never reach the listener
     * passed to them. The SDK binds the given views and reports interactions through that
     * listener.
     */
    @Override public void registerViewForInteraction(ViewGroup containerView, List<View> clickableViews,
            List<View> creativeViews, View dislikeView, a_2 listener) {}
    @Override public void registerViewForInteraction(ViewGroup containerView, View clickView, a_2 listener) {}
    @Override public void registerViewForInteraction(ViewGroup containerView, List<View> clickableViews,
            List<View> creativeViews, a_2 listener) {}
    @Override public void registerViewForInteraction(ViewGroup containerView, List<View> clickableViews,
            List<View> creativeViews, List<View> directDownloadViews, View dislikeView, a_2 listener) {}
    @Override public void setPrice(Double price) {}
    @Override public void setAdInteractionListener(u_2 listener) {}
    @Override public void setExpressRenderListener(c listener) {}
    @Override public void render() {}
    @Override public t_2 getDislikeDialog(Activity activity) { return null; }
    @Override public t_2 getDislikeDialog(d0_2 dislikeDialog) { return null; }
    @Override public void setDislikeDialog(d0_2 dislikeDialog) {}
    @Override public void setDislikeCallback(Activity activity, t_2.a_2 callback) {}
    @Override public void showInteractionExpressAd(Activity activity) {}
    @Override public void setEasyPlayWidgetListener(l0_2.b_2 listener) {}
    @Override public void uploadDislikeEvent(String reason) {}
}
