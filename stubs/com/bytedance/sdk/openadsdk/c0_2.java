// Stand-in for the ad network SDK (outside code): only the members the project calls; the ads it serves are plain fakes.
package com.bytedance.sdk.openadsdk;

import java.util.Map;

/** What the app lets the SDK read about the device; by default nothing. */
public abstract class c0_2 {
    public a1.b_2 getMediationPrivacyConfig() { return null; }
    public Map<String, Object> userPrivacyConfig() { return null; }
    public String getDevImei() { return null; }
    public String getDevOaid() { return null; }
    public boolean isCanUseLocation() { return false; }
    public m_2 getTTLocation() { return null; }
    public boolean isCanUsePhoneState() { return false; }
    public String getMacAddress() { return null; }
    public boolean isCanUseWifiState() { return false; }
    public String getAndroidId() { return null; }
    public boolean alist() { return false; }
    public boolean isCanUseWriteExternal() { return false; }
    public boolean isCanUsePermissionRecordAudio() { return false; }
    public boolean isCanUseAndroidId() { return false; }
}
