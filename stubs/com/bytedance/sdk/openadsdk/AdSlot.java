// Stand-in for the ad network SDK (outside code): only the members the project calls; the ads it serves are plain fakes.
package com.bytedance.sdk.openadsdk;

/** What a load asks for. Only what the stand-in's ads use is kept. */
public final class AdSlot {
    final String codeId;
    final int adCount;
    final int rewardAmount;
    final String rewardName;
    final float expressWidthDp;
    final float expressHeightDp;

    private AdSlot(Builder b) {
        codeId = b.codeId;
        adCount = b.adCount;
        rewardAmount = b.rewardAmount;
        rewardName = b.rewardName;
        expressWidthDp = b.expressWidthDp;
        expressHeightDp = b.expressHeightDp;
    }

    public static final class Builder {
        private String codeId;
        private int adCount = 1;
        private int rewardAmount;
        private String rewardName;
        private float expressWidthDp;
        private float expressHeightDp;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            this.expressWidthDp = widthDp;
            this.expressHeightDp = heightDp;
            return this;
        }

        /**
         * These five setters ignore their argument in this stub. The SDK's builder records each
         * value on the slot it builds.
         */
        public Builder setAdLoadType(TTAdLoadType type) { return this; }
        public Builder setExt(String ext) { return this; }
        public Builder setUserID(String userId) { return this; }
        public Builder setImageAcceptedSize(int widthPx, int heightPx) { return this; }
        public Builder setSupportDeepLink(boolean support) { return this; }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
