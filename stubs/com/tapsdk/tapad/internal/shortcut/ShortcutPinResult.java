// Stand-in for the ad runtime's shortcut pinning (outside code), on androidx.core's ShortcutManagerCompat.
package com.tapsdk.tapad.internal.shortcut;

public final class ShortcutPinResult {
    private final String mId;
    private final ShortcutPinStatus mStatus;
    private final ShortcutPinSource mSource;
    private final boolean mVerifiedPinned;
    private final String mMessage;

    public ShortcutPinResult(String id, ShortcutPinStatus status, ShortcutPinSource source, boolean verifiedPinned,
        String message) {
        mId = id;
        mStatus = status;
        mSource = source;
        mVerifiedPinned = verifiedPinned;
        mMessage = message;
    }

    public String getId() { return mId; }
    public ShortcutPinStatus getStatus() { return mStatus; }
    public ShortcutPinSource getSource() { return mSource; }
    public boolean isSuccess() { return mStatus == ShortcutPinStatus.SUCCESS; }
    public boolean isVerifiedPinned() { return mVerifiedPinned; }
    public String getMessage() { return mMessage; }
}
