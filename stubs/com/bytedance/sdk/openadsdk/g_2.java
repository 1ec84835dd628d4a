// Stand-in for the ad network SDK (outside code): only the members the project calls; the ads it serves are plain fakes.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/** Why a user may dislike an ad. */
public interface g_2 {
    List<j_2> getFilterWords();
}
