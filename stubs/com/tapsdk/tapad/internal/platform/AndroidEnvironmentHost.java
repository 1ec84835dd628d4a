// Stand-in for the ad runtime's environment host (outside code): device and app facts as JSON
// from Build, DisplayMetrics, Locale, TimeZone, ConnectivityManager and PackageManager. Fields:
// os, sdk_int, os_version, manufacturer, brand, model, screen_width, screen_height (px), density,
// locale, timezone, network ("wifi", "cellular", "ethernet", "other", "none"), package,
// version_name, version_code. prefetch reads the package facts once and keeps them.
package com.tapsdk.tapad.internal.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

public class AndroidEnvironmentHost {
    private final Context mContext;
    private volatile PackageInfo mPackageInfo;

    public AndroidEnvironmentHost(Context context) {
        mContext = context;
    }

    public boolean prefetch(JSONObject request) {
        return packageInfo() != null;
    }

    private PackageInfo packageInfo() {
        if (mPackageInfo == null) {
            try {
                mPackageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            } catch (Exception ignored) {
            }
        }
        return mPackageInfo;
    }

    public JSONObject snapshot(JSONObject request) throws JSONException {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        JSONObject env = new JSONObject()
            .put("os", "android")
            .put("sdk_int", Build.VERSION.SDK_INT)
            .put("os_version", Build.VERSION.RELEASE)
            .put("manufacturer", Build.MANUFACTURER)
            .put("brand", Build.BRAND)
            .put("model", Build.MODEL)
            .put("screen_width", metrics.widthPixels)
            .put("screen_height", metrics.heightPixels)
            .put("density", metrics.density)
            .put("locale", Locale.getDefault().toLanguageTag())
            .put("timezone", TimeZone.getDefault().getID())
            .put("network", networkType())
            .put("package", mContext.getPackageName());
        PackageInfo info = packageInfo();
        if (info != null) {
            env.put("version_name", info.versionName).put("version_code", info.getLongVersionCode());
        }
        return env;
    }

    private String networkType() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = manager == null ? null
            : manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (caps == null) return "none";
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "wifi";
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "cellular";
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return "ethernet";
        return "other";
    }

    public void release() {
        mPackageInfo = null;
    }
}
