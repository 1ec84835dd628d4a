// Stand-in for the ad mediation's adapter contract (outside ad runtime): only what the adapters use.
package com.tapsdk.tapad.group.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public interface AdapterNativeFullscreenBinding {
    FrameLayout getHostRoot();

    ViewGroup getMediaSlot();

    List<View> getClickViews();

    List<View> getCreativeViews();

    List<View> getDirectDownloadViews();

    /** True when the host shows the network's attribution itself. */
    boolean applyProviderAttributionBitmap(Bitmap bitmap);
}
