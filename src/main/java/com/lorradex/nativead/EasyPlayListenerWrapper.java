package com.lorradex.nativead;

import com.bytedance.sdk.openadsdk.l0_2;

/**
 * Hands a listener to the invoker side, which calls it back.
 */
public class EasyPlayListenerWrapper {
    public final l0_2.b_2 listener;

    public EasyPlayListenerWrapper(l0_2.b_2 listener) {
        this.listener = listener;
    }
}
