// Stand-in for the ad mediation's adapter contract (outside ad runtime): only what the adapters use.
package com.tapsdk.tapad.group.adapter;

/**
 * What the mediation hands a network adapter at start: the app's id and name at that network.
 * Everything else keeps its plain default (no data, no location, no optional permission).
 */
public class AdapterInitConfig {
    private final String mediaId;
    private final String mediaName;

    public AdapterInitConfig(String mediaId, String mediaName) {
        this.mediaId = mediaId;
        this.mediaName = mediaName;
    }

    public String getMediaId() { return mediaId; }
    public String getMediaName() { return mediaName; }
    public int getTheme() { return 0; }
    public boolean isAllowShowNotify() { return true; }
    public boolean isDebug() { return false; }
    public String getData() { return null; }
    public int getDirectDownloadNetworkType() { return 0; }
    public boolean isSupportMultiProcess() { return false; }
    public boolean isPersonalizedAdEnabled() { return false; }
    public String getImei() { return null; }
    public boolean isEnableShake() { return false; }
    public String getOaid() { return null; }
    public boolean isCanUseLocation() { return false; }
    public AdapterLocation getLocation() { return null; }
    public boolean isCanUsePhoneState() { return false; }
    public boolean isCanUseWifiState() { return false; }
    public boolean isCanGetInstallList() { return false; }
    public boolean isCanUseWriteExternal() { return false; }
    public boolean isCanUseRecordAudio() { return false; }
    public boolean isCanUseAndroidId() { return false; }
}
