package com.lorradex.nativead;

import com.bytedance.sdk.openadsdk.l0_2;

/**
 * Hands a listener to the invoker side, which calls it back.
 */
public class ExpressRenderListenerWrapper {
    public final l0_2.c listener;

    public ExpressRenderListenerWrapper(l0_2.c listener) {
        this.listener = listener;
    }
}
