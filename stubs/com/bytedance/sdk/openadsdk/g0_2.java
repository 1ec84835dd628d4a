// Stand-in for the ad network SDK (outside code): only the members the project calls; the ads it serves are plain fakes.
package com.bytedance.sdk.openadsdk;

/** A self-rendered feed ad, maybe a video. */
public interface g0_2 extends l0_2 {
    interface b_2 {
        void onVideoLoad(g0_2 ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(g0_2 ad);

        void onVideoAdPaused(g0_2 ad);

        void onVideoAdContinuePlay(g0_2 ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(g0_2 ad);
    }

    void setVideoAdListener(b_2 listener);
}
