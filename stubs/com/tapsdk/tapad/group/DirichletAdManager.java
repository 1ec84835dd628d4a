// Stand-in for the ad mediation (outside ad runtime): it serves reward requests from the one network adapter the app hands it.
package com.tapsdk.tapad.group;

import android.content.Context;
import android.util.Log;

import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterInitializer;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoader;

public final class DirichletAdManager {
    private static final DirichletAdManager INSTANCE = new DirichletAdManager();

    private volatile boolean ready;
    volatile AdapterRewardLoader rewardLoader;

    public static DirichletAdManager get() {
        return INSTANCE;
    }

    /**
     * Starts the network adapter with the app's media id; ads are ready once it reports success.
     */
    public void init(Context context, String mediaId, AdapterInitializer initializer, AdapterRewardLoader rewardLoader) {
        Context app = context.getApplicationContext();
        this.rewardLoader = rewardLoader;
        initializer.initialize(app, new AdapterInitConfig(mediaId,
                String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()))), new AdapterInitCallback() {
            @Override
            public void onSuccess() {
                ready = true;
            }

            @Override
            public void onFailure(int code, String message) {
                ready = false;
                Log.w("Dirichlet", "network start failed: " + code + " " + message);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public DirichletAdNative createAdNative(Context context) {
        return new DirichletAdNative(context);
    }
}
