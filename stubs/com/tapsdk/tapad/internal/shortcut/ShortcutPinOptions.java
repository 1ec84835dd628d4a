// Stand-in for the ad runtime's shortcut pinning (outside code). Members only; behaviour comes in part 2.
package com.tapsdk.tapad.internal.shortcut;

public final class ShortcutPinOptions {
    public static final class Builder {
        public Builder setTimeoutMillis(long timeoutMillis) { return this; }
        public ShortcutPinOptions build() { return new ShortcutPinOptions(); }
    }
}
