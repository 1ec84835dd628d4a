package com.taptap.sdk.profile.internal.extension

import android.content.Context

fun getUiStyle(): String = uiStyle

/**
 * The UI language: "zh-Hans" / "zh-Hant" for Chinese in a known script, "zh" for other Chinese,
 * else the language code (e.g. "en").
 */
fun getLanguage(context: Context): String {
    val locale = context.resources.configuration.locales[0]
    if (locale.language != "zh") return locale.language
    return when {
        locale.script == "Hans" || locale.country in setOf("CN", "SG") -> "zh-Hans"
        locale.script == "Hant" || locale.country in setOf("TW", "HK", "MO") -> "zh-Hant"
        else -> "zh"
    }
}
