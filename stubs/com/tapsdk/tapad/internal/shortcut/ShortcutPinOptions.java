// Stand-in for the ad runtime's shortcut pinning (outside code), on androidx.core's ShortcutManagerCompat.
package com.tapsdk.tapad.internal.shortcut;

public final class ShortcutPinOptions {
    /** 0: no timeout. */
    final long timeoutMillis;

    private ShortcutPinOptions(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public static final class Builder {
        private long mTimeoutMillis;

        public Builder setTimeoutMillis(long timeoutMillis) {
            mTimeoutMillis = timeoutMillis;
            return this;
        }

        public ShortcutPinOptions build() {
            return new ShortcutPinOptions(mTimeoutMillis);
        }
    }
}
