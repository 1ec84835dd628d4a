// Stand-in for the ad mediation's adapter contract (outside ad runtime): only what the adapters use.
package com.tapsdk.tapad.group.adapter;

public class AdapterRewardLoadRequest {
    private final AdapterLoadRequest common;
    private final boolean selfRendered;
    private final int rewardAmount;
    private final String rewardName;
    private final String rewardExtra;
    private final String userId;

    public AdapterRewardLoadRequest(AdapterLoadRequest common, boolean selfRendered, int rewardAmount,
                                    String rewardName, String rewardExtra, String userId) {
        this.common = common;
        this.selfRendered = selfRendered;
        this.rewardAmount = rewardAmount;
        this.rewardName = rewardName;
        this.rewardExtra = rewardExtra;
        this.userId = userId;
    }

    public AdapterLoadRequest getCommon() { return common; }
    public boolean isSelfRendered() { return selfRendered; }
    public int getRewardAmount() { return rewardAmount; }
    public String getRewardName() { return rewardName; }
    public String getRewardExtra() { return rewardExtra; }
    public String getUserId() { return userId; }
    /** Images are accepted at the request's size. */
    public int getAcceptedImageWidthPx() { return common.getAcceptedWidthPx(); }
    public int getAcceptedImageHeightPx() { return common.getAcceptedHeightPx(); }
}
