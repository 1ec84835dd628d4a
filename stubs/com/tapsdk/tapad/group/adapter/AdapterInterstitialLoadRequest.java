// Stand-in for the ad mediation's adapter contract (outside ad runtime): only what the adapters use.
package com.tapsdk.tapad.group.adapter;

public class AdapterInterstitialLoadRequest {
    private final AdapterLoadRequest common;
    private final boolean selfRendered;

    public AdapterInterstitialLoadRequest(AdapterLoadRequest common, boolean selfRendered) {
        this.common = common;
        this.selfRendered = selfRendered;
    }

    public AdapterLoadRequest getCommon() { return common; }
    public boolean isSelfRendered() { return selfRendered; }
}
