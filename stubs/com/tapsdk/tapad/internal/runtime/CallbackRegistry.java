// Stand-in for the ad runtime's callback registry (outside code): (handle, event type) ->
// runtime callback id.
package com.tapsdk.tapad.internal.runtime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CallbackRegistry {

    public enum CallbackType {
        VIDEO_PROGRESS, VIDEO_COMPLETE, VIDEO_ERROR, VIDEO_READY, VIDEO_FIRST_FRAME, VIDEO_SIZE_CHANGED
    }

    private static final CallbackRegistry INSTANCE = new CallbackRegistry();
    private final Map<Long, Integer> mCallbacks = new ConcurrentHashMap<>();

    public static CallbackRegistry getInstance() {
        return INSTANCE;
    }

    private static long key(int handle, CallbackType type) {
        return ((long) handle << 8) | type.ordinal();
    }

    public void register(int handle, CallbackType type, int callbackId) {
        mCallbacks.put(key(handle, type), callbackId);
    }

    public Integer get(int handle, CallbackType type) {
        return mCallbacks.get(key(handle, type));
    }

    public void unregisterAll(int handle) {
        mCallbacks.keySet().removeIf(k -> (k >> 8) == handle);
    }
}
