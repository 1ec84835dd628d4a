// Stand-in for the ad network SDK (outside code): only the members the project calls; the ads it serves are plain fakes.
package com.bytedance.sdk.openadsdk;

/** What a feed load asks for. */
public final class b_2 {
    final String codeId;
    final int adCount;

    private b_2(b_3 b) {
        codeId = b.codeId;
        adCount = b.adCount;
    }

    public static final class b_3 {
        private String codeId;
        private int adCount = 1;

        public b_3 setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public b_3 setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public b_3 setImageAcceptedSize(int widthPx, int heightPx) { return this; }
        public b_3 setAdLoadType(v_2 type) { return this; }

        public b_2 build() {
            return new b_2(this);
        }
    }
}
