package com.lorradex.nativead;

import com.bytedance.sdk.openadsdk.l0_2;

/**
 * Hands a listener to the invoker side, which calls it back.
 */
public class InteractionListenerWrapper {
    public final l0_2.a_2 listener;

    public InteractionListenerWrapper(l0_2.a_2 listener) {
        this.listener = listener;
    }
}
