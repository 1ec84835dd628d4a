// Stand-in for the ad runtime's key-value storage API (outside code), on SharedPreferences
// ("tapad_runtime_storage", values Base64). Ops: 0 get (copies into data, returns the bytes
// copied, or the value's length when data is empty; -1 if absent), 1 set (data; 0), 2 remove (0),
// 3 contains (1/0). An empty key or unknown op gives -1.
package com.tapsdk.tapad.internal.runtime.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

public final class WasmSharedPreferenceApi {
    private static final String PREFS = "tapad_runtime_storage";

    private WasmSharedPreferenceApi() {}

    public static int call(Context context, int op, String key, byte[] data) {
        if (TextUtils.isEmpty(key)) return -1;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        switch (op) {
            case 0: {
                String stored = prefs.getString(key, null);
                if (stored == null) return -1;
                byte[] value = Base64.decode(stored, Base64.NO_WRAP);
                if (data == null || data.length == 0) return value.length;
                int length = Math.min(data.length, value.length);
                System.arraycopy(value, 0, data, 0, length);
                return length;
            }
            case 1:
                prefs.edit().putString(key,
                    Base64.encodeToString(data != null ? data : new byte[0], Base64.NO_WRAP)).apply();
                return 0;
            case 2:
                prefs.edit().remove(key).apply();
                return 0;
            case 3:
                return prefs.contains(key) ? 1 : 0;
            default:
                return -1;
        }
    }
}
