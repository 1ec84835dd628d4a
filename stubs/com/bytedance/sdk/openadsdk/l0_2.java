// Stand-in for the ad network SDK (outside code): only the members the project calls; the ads it serves are plain fakes.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/** A self-rendered ad. */
public interface l0_2 {
    interface a_2 {
        void onAdClicked(View view, l0_2 ad);

        void onAdCreativeClick(View view, l0_2 ad);

        void onAdShow(l0_2 ad);
    }

    /** An easy-play widget listener. */
    interface b_2 {
    }

    /** An express render listener. */
    interface c {
    }

    void registerViewForInteraction(ViewGroup containerView, List<View> clickableViews, List<View> creativeViews,
                                    List<View> imageViews, List<View> directDownloadViews, View dislikeView, a_2 listener);

    void setActivityForDownloadApp(Activity activity);

    void setDownloadListener(z_2 listener);

    void destroy();

    void win(Double price);

    void loss(Double price, String code, String winner);

    Map<String, Object> getMediaExtraInfo();

    Bitmap getAdLogo();

    View getAdView();

    String getTitle();

    String getDescription();

    j0_2 getIcon();

    List<j0_2> getImageList();

    int getImageMode();

    int getInteractionType();

    int getAppSize();

    int getAppScore();

    f_2 getComplianceInfo();

    void registerViewForInteraction(Activity activity, ViewGroup containerView, List<View> clickableViews, List<View> creativeViews,
                                    List<View> directDownloadViews, a_2 listener, w0.f_2 viewBinder);

    void registerViewForInteraction(ViewGroup containerView, List<View> clickableViews, List<View> creativeViews, View dislikeView, a_2 listener);

    void registerViewForInteraction(ViewGroup containerView, View clickView, a_2 listener);

    void registerViewForInteraction(ViewGroup containerView, List<View> clickableViews, List<View> creativeViews, a_2 listener);

    void registerViewForInteraction(ViewGroup containerView, List<View> clickableViews, List<View> creativeViews,
                                    List<View> directDownloadViews, View dislikeView, a_2 listener);

    j0_2 getVideoCoverImage();

    String getSource();

    String getButtonText();

    int getAppCommentNum();

    g_2 getDislikeInfo();

    h getDownloadStatusController();

    void setPrice(Double price);

    void setAdInteractionListener(u_2 listener);

    b1.e_2 getMediationManager();

    void setExpressRenderListener(c listener);

    void render();

    t_2 getDislikeDialog(Activity activity);

    t_2 getDislikeDialog(d0_2 dislikeDialog);

    void setDislikeDialog(d0_2 dislikeDialog);

    void setDislikeCallback(Activity activity, t_2.a_2 callback);

    void showInteractionExpressAd(Activity activity);

    void setEasyPlayWidgetListener(b_2 listener);

    void uploadDislikeEvent(String reason);
}
