// Stand-in for the ad runtime's shortcut pinning (outside code). Members only; behaviour comes in part 2.
package com.tapsdk.tapad.internal.shortcut;

import android.graphics.Bitmap;

public final class ShortcutPinIcon {
    public static ShortcutPinIcon bitmap(Bitmap bitmap) { return new ShortcutPinIcon(); }
    public static ShortcutPinIcon resource(int resId) { return new ShortcutPinIcon(); }
    public static ShortcutPinIcon resource(String packageName, int resId) { return new ShortcutPinIcon(); }
}
