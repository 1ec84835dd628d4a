package com.cocos.game;

import android.app.Application;

import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.lib_csjadapter.TapCSJManagerHolder;
import com.tapsdk.tapad.lib_csjadapter.TapCSJRewardedAdLoader;

/**
 * The app. Ads start on first use, after privacy consent: TaptapAdMgr asks initializeAds() on the
 * main thread and retries every 250 ms while it returns false.
 */
public class GameApplication extends Application {
    /**
     * This app's id at the ad network (placeholder).
     */
    private static final String AD_MEDIA_ID = "5000000";

    private boolean adsStarted;

    /**
     * Starts the mediation with the CSJ adapter once; true when it can serve ads.
     */
    public boolean initializeAds() {
        DirichletAdManager manager = DirichletAdManager.get();
        if (!adsStarted) {
            adsStarted = true;
            manager.init(this, AD_MEDIA_ID, new TapCSJManagerHolder(), new TapCSJRewardedAdLoader());
        }
        return manager.isReady();
    }
}
