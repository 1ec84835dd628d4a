// Stand-in for the ad network SDK (outside code): only the members the project calls; the ads it serves are plain fakes.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/** Loads feed ads by a feed slot. */
public interface x_2 {
    interface c {
        void onError(int code, String message);

        void onFeedAdLoad(List<g0_2> ads);
    }

    void loadFeedAd(b_2 slot, c listener);
}
