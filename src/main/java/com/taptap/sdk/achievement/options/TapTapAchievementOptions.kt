/*
 * Holds the achievement module's options, currently only whether toasts are shown (on by default),
 * and renders them as JSON through TapJson in toString.
 */
package com.taptap.sdk.achievement.options

import androidx.annotation.Keep
import com.taptap.sdk.core.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
@Keep
data class TapTapAchievementOptions(val enableToast: Boolean = true) :
    TapTapSdkBaseOptions {

    override fun toString(): String {
        val result = try {
            TapJson.json.encodeToString(this)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        // If encoding fails, the error is logged and checkNotNull then throws
        // IllegalStateException, so toString never returns null.
        return checkNotNull(result)
    }
}
