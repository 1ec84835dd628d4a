// Stand-in for the ad mediation's adapter contract (outside ad runtime): only what the adapters use.
package com.tapsdk.tapad.group.adapter;

/** One load at a network: its placement (code id), count and accepted size in pixels. */
public class AdapterLoadRequest {
    private final String placementId;
    private final boolean preload;
    private final int adCount;
    private final int acceptedWidthPx;
    private final int acceptedHeightPx;

    public AdapterLoadRequest(String placementId, boolean preload, int adCount, int acceptedWidthPx, int acceptedHeightPx) {
        this.placementId = placementId;
        this.preload = preload;
        this.adCount = adCount;
        this.acceptedWidthPx = acceptedWidthPx;
        this.acceptedHeightPx = acceptedHeightPx;
    }

    public String getPlacementId() { return placementId; }
    public boolean isPreload() { return preload; }
    public int getAdCount() { return adCount; }
    public int getAcceptedWidthPx() { return acceptedWidthPx; }
    public int getAcceptedHeightPx() { return acceptedHeightPx; }
}
