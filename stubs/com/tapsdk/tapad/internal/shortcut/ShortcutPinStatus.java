// Stand-in for the ad runtime's shortcut pinning (outside code), on androidx.core's ShortcutManagerCompat.
// The ordinal goes to the runtime: 0 SUCCESS, 1 ERROR, 2 CANCELLED_OR_TIMEOUT.
package com.tapsdk.tapad.internal.shortcut;

public enum ShortcutPinStatus {
    SUCCESS, ERROR, CANCELLED_OR_TIMEOUT
}
