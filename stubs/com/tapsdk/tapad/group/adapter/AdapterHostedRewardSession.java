// Stand-in for the ad mediation's adapter contract (outside ad runtime): only what the adapters use.
package com.tapsdk.tapad.group.adapter;

import android.app.Activity;

/** The network shows the ad itself. */
public interface AdapterHostedRewardSession extends AdapterRewardSession {
    void show(Activity activity);
}
