/*
 * Initializes the ad library for the adapter layer in four steps. It first rejects a configuration
 * whose media id conflicts with an app id Utils already reports. It then converts the
 * direct-download network bitmask into the library's type codes and builds the init config with a
 * custom controller that answers privacy and device queries from the adapter config. Finally it
 * starts the library, and the start callback records the outcome in the shared initSuccess flag
 * that the loaders check before requesting ads. Static accessors report fixed version, rule and
 * capability values alongside the installed library's version.
 */
package com.tapsdk.tapad.lib_csjadapter;

import a1.b_2;
import a1.d_2;

import android.content.Context;
import android.system.Os;
import android.system.OsConstants;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.c0_2;
import com.bytedance.sdk.openadsdk.m_2;
import com.bytedance.sdk.openadsdk.r_2;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterInitializer;
import com.tapsdk.tapad.group.adapter.AdapterLocation;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bytedance CSJ Init
 */
public class TapCSJManagerHolder implements AdapterInitializer {

    private static final int MIN_SUPPORTED_SDK_INT = 24;
    private static final String SUPPORTED_CSJ_VERSION = "7.6.1.2";
    /**
     * Static and package-visible so loaders in this package can refuse to load until start has
     * succeeded. A failed start sets it back to false.
     */
    static AtomicBoolean initSuccess = new AtomicBoolean(false);

    public static String dirichletPinnedPartnerVersion() {
        return SUPPORTED_CSJ_VERSION;
    }

    public static String dirichletActualPartnerVersion() {
        // Asks the installed library at runtime, unlike the pinned version constant above.
        return TTAdSdk.getAdManager().getSDKVersion();
    }

    public static int dirichletAdapterVersionRule() {
        return 1;
    }

    public static int dirichletPartnerVersionRule() {
        return 1;
    }

    public static int dirichletCapabilityMask() {
        return 63;
    }

    public static boolean dirichletPlatformSupported() {
        // The page size is compared in bytes, so only a kernel with exactly 16384-byte pages is
        // reported as unsupported.
        long pageSize = Os.sysconf(OsConstants._SC_PAGE_SIZE);
        return pageSize != 16 * 1024; //不支持 page 16k
    }

    @Override
    public void initialize(final Context context, final AdapterInitConfig config, final AdapterInitCallback initCallback) {

        // 已存在与当前 media id 不同的 app_id 时拒绝初始化
        String appID = Utils.getAppId();
        // An empty stored app id lets initialization proceed. A non-empty one must equal the media
        // id; otherwise failure is reported with code -1 and neither init nor start runs.
        if (!TextUtils.isEmpty(appID) && !config.getMediaId().equals(appID)) {
            Log.e("DirichletAD", "有历史非Dirichlet聚合穿山甲appId，请迁移");
            initCallback.onFailure(-1, "有历史非Dirichlet聚合穿山甲appId，请迁移, 历史old app_id:" + appID);
            return;
        }

        // 根据 direct_download_network_type 转化为 TTAdSdk 对应的 int[] 类型
        int networkType = config.getDirectDownloadNetworkType();
        // Each set bit adds one code in a fixed order: 0x1 gives 1, 0x2 gives 4, 0x4 gives 2, 0x8
        // gives 3, 0x10 gives 5 and 0x20 gives 6, and higher bits are ignored. For example,
        // networkType 6 (bits 0x2 and 0x4) yields [4, 2].
        List<Integer> directTypes = new ArrayList<>();
        if ((networkType & 1) != 0) {
            directTypes.add(1);
        }
        if ((networkType & 2) != 0) {
            directTypes.add(4);
        }
        if ((networkType & 4) != 0) {
            directTypes.add(2);
        }
        if ((networkType & 8) != 0) {
            directTypes.add(3);
        }
        if ((networkType & 0x10) != 0) {
            directTypes.add(5);
        }
        if ((networkType & 0x20) != 0) {
            directTypes.add(6);
        }
        // With no recognized bits the array still gets one slot, which is filled with 4 below, so
        // the library never receives an empty array. For example, networkType 0 gives [4].
        int[] directTypesInt = new int[directTypes.isEmpty() ? 1 : directTypes.size()];
        for (int i = 0; i < directTypes.size(); i++) {
            directTypesInt[i] = directTypes.get(i);
        }
        if (directTypes.isEmpty()) {
            directTypesInt[0] = 4;
        }

        // The config is passed to init first and the library is started afterwards; only start's
        // callback changes initSuccess.
        TTAdSdk.init(context, new r_2.b_2()
                .appId(config.getMediaId())
                .appName(config.getMediaName())
                .titleBarTheme(config.getTheme())
                .allowShowNotify(config.isAllowShowNotify())
                .debug(config.isDebug())
                .data(config.getData())
                .directDownloadNetworkType(directTypesInt)
                .supportMultiProcess(config.isSupportMultiProcess())
                .customController(new c0_2() {

                    @Override
                    public b_2 getMediationPrivacyConfig() {
                        // The personalization setting drives two flags in opposite directions:
                        // when it is enabled, programmatic recommendation is on and limiting of
                        // personal ads is off.
                        return new d_2() {
                            @Override
                            public boolean isProgrammaticRecommend() {
                                return config.isPersonalizedAdEnabled();
                            }

                            @Override
                            public boolean isLimitPersonalAds() {
                                return !config.isPersonalizedAdEnabled();
                            }

                            @Override
                            public List<String> getCustomDevImeis() {
                                // Returns a fresh list holding the configured IMEI, or an empty
                                // list when the IMEI is null or empty.
                                List<String> devImeis = new ArrayList<>();
                                String imeiStr = config.getImei();
                                if (!TextUtils.isEmpty(imeiStr)) {
                                    devImeis.add(imeiStr);
                                }
                                return devImeis;
                            }
                        };
                    }

                    @Override
                    public Map<String, Object> userPrivacyConfig() {
                        // A new map is built on each call: mcod is always "0", and motion_info is
                        // "1" only when shake is enabled.
                        Map<String, Object> map = new HashMap<>();
                        map.put("mcod", "0");
                        map.put("motion_info", config.isEnableShake() ? "1" : "0");
                        return map;
                    }

                    @Override
                    public String getDevImei() {
                        return config.getImei();
                    }

                    @Override
                    public String getDevOaid() {
                        return config.getOaid();
                    }

                    @Override
                    public boolean isCanUseLocation() {
                        return config.isCanUseLocation();
                    }

                    @Override
                    public m_2 getTTLocation() {
                        final AdapterLocation location = config.getLocation();
                        // Returns null when the config has no location. Otherwise it returns an
                        // adapter that reads latitude and longitude from the captured location on
                        // each call.
                        return location == null ? null :
                                new m_2() {
                                    @Override
                                    public double getLatitude() {
                                        return location.getLatitude();
                                    }

                                    @Override
                                    public double getLongitude() {
                                        return location.getLongitude();
                                    }
                                };
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return config.isCanUsePhoneState();
                    }

                    @Override
                    public String getMacAddress() {
                        // The MAC address and Android ID come from the base controller's defaults
                        // rather than from the config.
                        return super.getMacAddress();
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return config.isCanUseWifiState();
                    }

                    @Override
                    public String getAndroidId() {
                        return super.getAndroidId();
                    }

                    @Override
                    public boolean alist() {
                        return config.isCanGetInstallList();
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return config.isCanUseWriteExternal();
                    }

                    @Override
                    public boolean isCanUsePermissionRecordAudio() {
                        return config.isCanUseRecordAudio();
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return config.isCanUseAndroidId();
                    }
                })
                .build());

        // Success and failure both update initSuccess before calling the caller's callback, so the
        // flag reflects the latest start attempt.
        TTAdSdk.start(new TTAdSdk.a_2() {
            @Override
            public void success() {
                initSuccess.set(true);
                initCallback.onSuccess();
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                initSuccess.set(false);
                initCallback.onFailure(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void updateGlobalSettings(AdapterInitConfig config, String links, String impressions) {
        // Only the config's data is pushed to the running library, through a freshly built config
        // that holds just that field.
        TTAdSdk.updateAdConfig(new r_2.b_2()
                .data(config.getData())
                .build());
    }
}
