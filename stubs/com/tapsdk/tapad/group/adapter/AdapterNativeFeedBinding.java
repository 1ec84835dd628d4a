// Stand-in for the ad mediation's adapter contract (outside ad runtime): only what the adapters use.
package com.tapsdk.tapad.group.adapter;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Where the mediation lets a feed ad draw: the host's container, its clickable and creative views,
 * and whether the ad sits in a double window.
 */
public class AdapterNativeFeedBinding {
    private final FrameLayout container;
    private final List<View> clickViews;
    private final List<View> creativeViews;
    private final boolean doubleWindow;

    public AdapterNativeFeedBinding(FrameLayout container, List<View> clickViews, List<View> creativeViews, boolean doubleWindow) {
        this.container = container;
        this.clickViews = clickViews;
        this.creativeViews = creativeViews;
        this.doubleWindow = doubleWindow;
    }

    public FrameLayout getContainer() { return container; }
    public List<View> getClickViews() { return clickViews; }
    public List<View> getCreativeViews() { return creativeViews; }
    public boolean isDoubleWindow() { return doubleWindow; }

    /** The network's own container goes under the host's views. */
    public void installProviderContainer(FrameLayout providerContainer) {
        container.addView(providerContainer, 0, new FrameLayout.LayoutParams(-1, -1));
    }

    /** Overlays (the network's logo) sit in the bottom-right corner, 32 x 14 dp. */
    public void addOverlay(View overlay) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                AdapterViewSupport.dpToPx(container.getContext(), 32),
                AdapterViewSupport.dpToPx(container.getContext(), 14),
                Gravity.BOTTOM | Gravity.END);
        container.addView(overlay, lp);
    }
}
