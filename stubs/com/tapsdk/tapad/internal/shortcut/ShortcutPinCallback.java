// Stand-in for the ad runtime's shortcut pinning (outside code), on androidx.core's ShortcutManagerCompat.
package com.tapsdk.tapad.internal.shortcut;

public interface ShortcutPinCallback {
    void onResult(ShortcutPinResult result);
}
