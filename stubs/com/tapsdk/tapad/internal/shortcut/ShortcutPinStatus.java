// Stand-in for the ad runtime's shortcut pinning (outside code). Members only; behaviour comes in part 2.
package com.tapsdk.tapad.internal.shortcut;

public enum ShortcutPinStatus {
    SUCCESS, ERROR, CANCELLED_OR_TIMEOUT
}
