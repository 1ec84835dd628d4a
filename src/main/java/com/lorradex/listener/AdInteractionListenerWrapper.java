package com.lorradex.listener;

import com.bytedance.sdk.openadsdk.u_2;

/**
 * Hands a listener to the invoker side, which calls it back.
 */
public class AdInteractionListenerWrapper {
    public final u_2 listener;

    public AdInteractionListenerWrapper(u_2 listener) {
        this.listener = listener;
    }
}
