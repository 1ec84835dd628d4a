// Stand-in for the ad runtime's device-id store (outside code): keeps the ad-network device id
// the runtime assigned in SharedPreferences ("tapad_adn_device", key "adn_did").
package com.tapsdk.tapad.internal.utils;

import android.content.Context;

public final class AdnDeviceManager {
    private static volatile AdnDeviceManager sInstance;
    private final Context mContext;

    private AdnDeviceManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static AdnDeviceManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdnDeviceManager.class) {
                if (sInstance == null) sInstance = new AdnDeviceManager(context);
            }
        }
        return sInstance;
    }

    public void saveAdnDid(String adnDid) {
        mContext.getSharedPreferences("tapad_adn_device", Context.MODE_PRIVATE).edit()
            .putString("adn_did", adnDid).apply();
    }
}
