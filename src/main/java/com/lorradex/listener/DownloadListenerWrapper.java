package com.lorradex.listener;

import com.bytedance.sdk.openadsdk.z_2;

/**
 * Hands a listener to the invoker side, which calls it back.
 */
public class DownloadListenerWrapper {
    public final z_2 listener;

    public DownloadListenerWrapper(z_2 listener) {
        this.listener = listener;
    }
}
