// Stand-in for the ad mediation's adapter contract (outside ad runtime): only what the adapters use.
package com.tapsdk.tapad.group.adapter;

public interface AdapterExpressFeedSession extends AdapterSession {
    void render(AdapterExpressFeedRenderOptions options);
}
