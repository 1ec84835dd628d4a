// Stand-in for the ad mediation's adapter contract (outside ad runtime): only what the adapters use.
package com.tapsdk.tapad.group.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.List;

public interface AdapterNativeSplashSession extends AdapterSession {
    void bind(Activity activity, AdapterNativeSplashBinding binding);

    long getApkSizeBytes();

    AdapterAppComplianceInfo getComplianceInfo();

    String getDescription();

    long getExpirationTimestamp();

    String getIconUrl();

    int getImageMode();

    List<AdapterNativeImage> getImages();

    int getInteractionType();

    View getMediaView(Context context);

    String getTitle();

    boolean updateSplashInteractionViews(List<View> clickViews, List<View> creativeViews, List<View> extraViews);
}
