// Stand-in for the ad runtime's shortcut pinning (outside code). Members only; behaviour comes in part 2.
package com.tapsdk.tapad.internal.shortcut;

public interface ShortcutPinHandle {
    void cancel();
}
