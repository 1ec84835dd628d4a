// Stand-in for the ad network SDK (outside code): only the members the project calls; the ads it serves are plain fakes.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike extends t_2 {
    interface DislikeInteractionCallback extends t_2.a_2 {
    }

    boolean isShow();

    void resetDislikeStatus();

    void setDislikeInteractionCallback(DislikeInteractionCallback callback);

    void setDislikeSource(String source);

    void showDislikeDialog();
}
