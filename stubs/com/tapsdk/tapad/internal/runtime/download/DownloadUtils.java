// Stand-in for the ad runtime's download helpers (outside code). Members only; behaviour comes in part 2.
package com.tapsdk.tapad.internal.runtime.download;

public final class DownloadUtils {
    private DownloadUtils() {}

    public static String extractFileName(String url) {
        return "";
    }
}
