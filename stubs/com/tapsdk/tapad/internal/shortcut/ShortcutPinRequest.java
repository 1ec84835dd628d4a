// Stand-in for the ad runtime's shortcut pinning (outside code), on androidx.core's ShortcutManagerCompat.
package com.tapsdk.tapad.internal.shortcut;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;

public final class ShortcutPinRequest {
    private final Builder mB;

    private ShortcutPinRequest(Builder builder) {
        mB = builder;
    }

    public String getId() {
        return mB.mId;
    }

    ShortcutInfoCompat toShortcutInfo(Context context) throws Exception {
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, mB.mId)
            .setShortLabel(mB.mShortLabel)
            .setIntent(mB.mIntent)
            .setIcon(mB.mIcon.toIconCompat(context));
        if (mB.mLongLabel != null) builder.setLongLabel(mB.mLongLabel);
        if (mB.mDisabledMessage != null) builder.setDisabledMessage(mB.mDisabledMessage);
        return builder.build();
    }

    public static final class Builder {
        private final String mId;
        private final String mShortLabel;
        private final Intent mIntent;
        private final ShortcutPinIcon mIcon;
        private String mLongLabel;
        private String mDisabledMessage;

        public Builder(String id, String shortLabel, Intent intent, ShortcutPinIcon icon) {
            mId = id;
            mShortLabel = shortLabel;
            mIntent = intent;
            mIcon = icon;
        }

        public Builder setLongLabel(String longLabel) {
            mLongLabel = longLabel;
            return this;
        }

        public Builder setDisabledMessage(String message) {
            mDisabledMessage = message;
            return this;
        }

        public ShortcutPinRequest build() {
            return new ShortcutPinRequest(this);
        }
    }
}
