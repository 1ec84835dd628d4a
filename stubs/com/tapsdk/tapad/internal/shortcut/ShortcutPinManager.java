// Stand-in for the ad runtime's shortcut pinning (outside code). Members only; behaviour comes in part 2.
package com.tapsdk.tapad.internal.shortcut;

import android.content.Context;

public final class ShortcutPinManager {
    private ShortcutPinManager() {}

    public static ShortcutPinHandle requestPinShortcut(Context context, ShortcutPinRequest request,
        ShortcutPinCallback callback, ShortcutPinOptions options) {
        callback.onResult(new ShortcutPinResult(request.getId(), ShortcutPinStatus.ERROR,
            ShortcutPinSource.PINNED_SHORTCUTS_QUERY, false, "unsupported"));
        return () -> {};
    }

    public static boolean isPinnedShortcut(Context context, String id) { return false; }

    public static boolean isRequestPinShortcutSupported(Context context) { return false; }
}
