/*
 * Reads and writes single strings in private SharedPreferences files opened on the SDK's
 * application context.
 */
package com.taptap.sdk.kit.internal.utils

import android.content.Context
import com.taptap.sdk.kit.internal.TapTapKit

/** Key-value storage on SharedPreferences, one file per [spName]. */
object KVUtil {
    private fun sp(spName: String) = TapTapKit.context.getSharedPreferences(spName, Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(key: String, spName: String): String? = sp(spName).getString(key, null)

    @JvmStatic
    fun putString(key: String, value: String, spName: String) {
        // apply writes to disk in the background, but a read right after already sees the new
        // value.
        sp(spName).edit().putString(key, value).apply()
    }
}
