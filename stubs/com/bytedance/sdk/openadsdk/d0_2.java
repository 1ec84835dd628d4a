// Stand-in for the ad network SDK (outside code): only the members the project calls; the ads it serves are plain fakes.
package com.bytedance.sdk.openadsdk;

/** A dislike dialog the app draws itself. */
public interface d0_2 {
    int[] getTTDislikeListViewIds();
}
