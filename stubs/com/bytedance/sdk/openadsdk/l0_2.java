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
}
