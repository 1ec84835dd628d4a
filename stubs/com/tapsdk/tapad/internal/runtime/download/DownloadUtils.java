// Stand-in for the ad runtime's download helpers (outside code).
package com.tapsdk.tapad.internal.runtime.download;

import android.net.Uri;

public final class DownloadUtils {
    private DownloadUtils() {}

    /** The URL's last path segment, decoded, without query or fragment; "" when it has none. */
    public static String extractFileName(String url) {
        String segment = url == null ? null : Uri.parse(url).getLastPathSegment();
        return segment != null ? segment : "";
    }
}
