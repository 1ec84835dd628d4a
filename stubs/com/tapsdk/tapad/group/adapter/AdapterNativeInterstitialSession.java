// Stand-in for the ad mediation's adapter contract (outside ad runtime): only what the adapters use.
package com.tapsdk.tapad.group.adapter;

public interface AdapterNativeInterstitialSession extends AdapterInterstitialSession, AdapterNativeFullscreenSession {
}
