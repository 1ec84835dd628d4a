package com.taptap.sdk.kit.internal.identifier

import android.content.Context
import java.util.UUID

object TapIdentifierUtil {
    private const val SP_NAME = "tapsdk_identifier"
    private const val KEY_DEVICE_ID = "device_id"

    /** A random id made on first use and kept in the app's preferences. */
    @JvmStatic
    @Synchronized
    fun getDeviceId(context: Context): String? {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        sp.getString(KEY_DEVICE_ID, null)?.let { return it }
        val id = UUID.randomUUID().toString()
        sp.edit().putString(KEY_DEVICE_ID, id).apply()
        return id
    }
}
