// Stand-in for the ad mediation's adapter contract (outside ad runtime): only what the adapters use.
package com.tapsdk.tapad.group.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/** A self-rendered full-screen ad: the mediation draws it from these parts. */
public interface AdapterNativeFullscreenSession extends AdapterSession {
    void bind(Activity activity, AdapterNativeFullscreenBinding binding);

    FrameLayout createActivityRoot(Activity activity);

    long getApkSizeBytes();

    AdapterAppComplianceInfo getComplianceInfo();

    String getDescription();

    String getIconUrl();

    int getImageMode();

    List<AdapterNativeImage> getImages();

    int getInteractionType();

    String getTitle();

    boolean supportsVideoMuteControl();

    boolean updateFullscreenCreativeViews(List<View> creativeViews);

    boolean updateFullscreenInteractionViews(List<View> clickViews, List<View> creativeViews, List<View> directDownloadViews);
}
