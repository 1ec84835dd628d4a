// Stand-in for the ad runtime's shortcut pinning (outside code), on androidx.core's ShortcutManagerCompat.
package com.tapsdk.tapad.internal.shortcut;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.core.graphics.drawable.IconCompat;

public final class ShortcutPinIcon {
    private final Bitmap mBitmap;
    private final String mPackage;
    private final int mResId;

    private ShortcutPinIcon(Bitmap bitmap, String packageName, int resId) {
        mBitmap = bitmap;
        mPackage = packageName;
        mResId = resId;
    }

    public static ShortcutPinIcon bitmap(Bitmap bitmap) {
        return new ShortcutPinIcon(bitmap, null, 0);
    }

    public static ShortcutPinIcon resource(int resId) {
        return new ShortcutPinIcon(null, null, resId);
    }

    public static ShortcutPinIcon resource(String packageName, int resId) {
        return new ShortcutPinIcon(null, packageName, resId);
    }

    IconCompat toIconCompat(Context context) throws Exception {
        if (mBitmap != null) return IconCompat.createWithBitmap(mBitmap);
        if (mPackage == null) return IconCompat.createWithResource(context, mResId);
        Resources resources = "android".equals(mPackage) ? Resources.getSystem()
            : context.getPackageManager().getResourcesForApplication(mPackage);
        return IconCompat.createWithResource(resources, mPackage, mResId);
    }
}
