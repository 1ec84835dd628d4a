package com.taptap.sdk.kit.internal.utils.localize

import com.taptap.sdk.kit.internal.TapTapKit
import java.util.Locale

object TapLocalizeUtil {
    /** The language set in the SDK options. */
    @JvmStatic
    fun getPreferredLanguage(): Locale = TapTapKit.sdkOptions.preferredLanguage

    /** The string [resId] in the preferred language. */
    @JvmStatic
    fun getLocalizedString(resId: Int): String {
        val context = TapTapKit.context
        val config = android.content.res.Configuration(context.resources.configuration)
        config.setLocale(getPreferredLanguage())
        return context.createConfigurationContext(config).getString(resId)
    }
}
