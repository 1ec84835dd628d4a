// Stand-in for the ad mediation's adapter contract (outside ad runtime): only what the adapters use.
package com.tapsdk.tapad.group.adapter;

import android.app.Activity;
import android.view.View;

import java.util.List;

public interface AdapterNativeFeedSession extends AdapterSession {
    void bind(Activity activity, AdapterNativeFeedBinding binding);

    int getInteractionType();

    String getTitle();

    String getDescription();

    String getIconUrl();

    int getImageMode();

    View getMediaView();

    String getApkSize();

    long getApkSizeBytes();

    float getScore();

    AdapterAppComplianceInfo getComplianceInfo();

    List<AdapterNativeImage> getImages();
}
