// Stand-in for the ad mediation (outside ad runtime): it serves reward requests from the one network adapter the app hands it.
package com.tapsdk.tapad.group;

public final class DirichletAdRequest {
    final long spaceId;
    final String rewardName;
    final int rewardAmount;
    final String extra1;

    private DirichletAdRequest(Builder builder) {
        spaceId = builder.spaceId;
        rewardName = builder.rewardName;
        rewardAmount = builder.rewardAmount;
        extra1 = builder.extra1;
    }

    public static final class Builder {
        private long spaceId;
        private String rewardName;
        private int rewardAmount;
        private String extra1;

        public Builder withSpaceId(long spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public Builder withRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder withRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder withExtra1(String extra1) {
            this.extra1 = extra1;
            return this;
        }

        public DirichletAdRequest build() {
            return new DirichletAdRequest(this);
        }
    }
}
