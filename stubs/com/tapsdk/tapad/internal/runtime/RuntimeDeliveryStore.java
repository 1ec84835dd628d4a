// Stand-in for the ad runtime's delivery-assignment store (outside code). The core keeps no
// delivery assignments here, so no storage key is its own: every call falls through to the host's
// preferences store.
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;

public final class RuntimeDeliveryStore {
    private RuntimeDeliveryStore() {}

    public static int handleAssignmentStorage(Context context, int op, String key, byte[] data) {
        return Integer.MIN_VALUE;
    }
}
