package com.lorradex.dislike;

import com.bytedance.sdk.openadsdk.t_2;

/**
 * Hands a dislike callback to the invoker side, which calls it back.
 */
public class DislikeCallbackWrapper {
    public final t_2.a_2 callback;

    public DislikeCallbackWrapper(t_2.a_2 callback) {
        this.callback = callback;
    }
}
