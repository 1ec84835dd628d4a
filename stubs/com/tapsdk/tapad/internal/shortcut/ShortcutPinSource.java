// Stand-in for the ad runtime's shortcut pinning (outside code), on androidx.core's ShortcutManagerCompat.
// Where a result came from: the launcher's pin callback, the timeout, the pin request itself
// (unsupported, refused or failed), or a query of the pinned shortcuts.
package com.tapsdk.tapad.internal.shortcut;

public enum ShortcutPinSource {
    PIN_CALLBACK, TIMEOUT, REQUEST, PINNED_SHORTCUTS_QUERY
}
