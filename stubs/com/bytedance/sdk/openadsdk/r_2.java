// Stand-in for the ad network SDK (outside code): only the members the project calls; the ads it serves are plain fakes.
package com.bytedance.sdk.openadsdk;

/** Start configuration. Only the app id and the data are kept: nothing in the stand-in reads the rest. */
public final class r_2 {
    final String appId;
    volatile String data;

    private r_2(b_2 builder) {
        appId = builder.appId;
        data = builder.data;
    }

    public static final class b_2 {
        private String appId;
        private String data;

        public b_2 appId(String appId) {
            this.appId = appId;
            return this;
        }

        public b_2 data(String data) {
            this.data = data;
            return this;
        }

        public b_2 appName(String appName) { return this; }
        public b_2 titleBarTheme(int theme) { return this; }
        public b_2 allowShowNotify(boolean allow) { return this; }
        public b_2 debug(boolean debug) { return this; }
        public b_2 directDownloadNetworkType(int... types) { return this; }
        public b_2 supportMultiProcess(boolean support) { return this; }
        public b_2 customController(c0_2 controller) { return this; }

        public r_2 build() {
            return new r_2(this);
        }
    }
}
