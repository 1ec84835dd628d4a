package com.taptap.sdk.kit.internal.utils

import com.taptap.sdk.kit.internal.TapTapKit
import java.security.MessageDigest
import java.util.Locale

object CommonUtils {
    /** Lower-case hex MD5 of [bytes]. */
    @JvmStatic
    fun getMD5(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    /** The locale the app's resources are shown in. */
    @JvmStatic
    fun getCurrentLocale(): Locale = TapTapKit.context.resources.configuration.locales[0]
}
