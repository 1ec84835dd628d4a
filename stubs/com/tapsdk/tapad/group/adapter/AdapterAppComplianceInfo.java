// Stand-in for the ad mediation's adapter contract (outside ad runtime): only what the adapters use.
package com.tapsdk.tapad.group.adapter;

/** What must be shown about an app that an ad offers for download. */
public class AdapterAppComplianceInfo {
    public static final AdapterAppComplianceInfo EMPTY = new AdapterAppComplianceInfo("", "", "", "", "", "", "");

    public final String appName;
    public final String appVersion;
    public final String developerName;
    public final String privacyUrl;
    public final String functionDescUrl;
    public final String permissionUrl;
    public final String extra;

    public AdapterAppComplianceInfo(String appName, String appVersion, String developerName, String privacyUrl,
                                    String functionDescUrl, String permissionUrl, String extra) {
        this.appName = appName;
        this.appVersion = appVersion;
        this.developerName = developerName;
        this.privacyUrl = privacyUrl;
        this.functionDescUrl = functionDescUrl;
        this.permissionUrl = permissionUrl;
        this.extra = extra;
    }
}
