// Stand-in for the ad runtime's shake detector (outside code). Members only; behaviour comes in part 2.
package com.tapsdk.tapad.internal.runtime.shake;

import android.content.Context;

public class ShakeManager {
    public ShakeManager(Context context) {}
    public void configureFromJson(String json, int interactionId) {}
    public boolean start() { return false; }
    public void stop() {}
    public void reset() {}
    public boolean isStarted() { return false; }
    public void release() {}
}
