// Stand-in for the ad runtime's shortcut pinning (outside code). Members only; behaviour comes in part 2.
package com.tapsdk.tapad.internal.shortcut;

import android.content.Intent;

public final class ShortcutPinRequest {
    private final String mId;

    ShortcutPinRequest(String id) { mId = id; }

    public String getId() { return mId; }

    public static final class Builder {
        private final String mId;
        public Builder(String id, String shortLabel, Intent intent, ShortcutPinIcon icon) { mId = id; }
        public Builder setLongLabel(String longLabel) { return this; }
        public Builder setDisabledMessage(String message) { return this; }
        public ShortcutPinRequest build() { return new ShortcutPinRequest(mId); }
    }
}
