// Stand-in for the ad mediation's adapter contract (outside ad runtime): only what the adapters use.
package com.tapsdk.tapad.group.adapter;

import android.view.View;

/** Where a session reports what happens to its ad. Sizes are bytes, durations milliseconds. */
public interface AdapterAdEventSink {
    AdapterAdEventSink NONE = new AdapterAdEventSink() {
    };

    default void onShow(View view) {}
    default void onClick(View view) {}
    default void onCreativeClick(View view) {}
    default void onClose() {}
    default void onSkip() {}
    default void onViewAcquired(View view) {}
    default void onRenderSuccess(View view, float width, float height) {}
    default void onRenderFailure(View view, int code, String message) {}
    default void onVideoPrepared() {}
    default void onVideoStart() {}
    default void onVideoPause() {}
    default void onVideoResume() {}
    default void onVideoComplete(long durationMs) {}
    default void onVideoFailure(int code, String message) {}
    default void onRewardVerify(boolean verified, int amount, String name, int code, String message) {}
    default void onDownloadStart(long appSize, String appName, String fileName) {}
    default void onDownloadProgress(long appSize, long totalBytes, long currentBytes, String appName, String fileName) {}
    default void onDownloadPause(long appSize, long totalBytes, long currentBytes, String appName, String fileName) {}
    default void onDownloadFailure(long appSize, long totalBytes, long currentBytes, String appName, String fileName, int code, String message) {}
    default void onDownloadComplete(long appSize, long totalBytes, String appName, String fileName) {}
    default void onInstalled(long appSize, String appName, String fileName) {}
}
