package com.taptap.sdk.kit.internal.extensions

import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.leaderboard.utils.SessionUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The TapTap client app's package (placeholder). */
const val tapPkgName = "com.taptap.client.example"

/** Base URL of the game-service API for the configured region (placeholder hosts). */
val baseUrl: String
    get() = if (TapTapKit.sdkOptions.region == RegionType.GLOBAL) "https://global.api.example/" else "https://cn.api.example/"

fun isLandscape(): Boolean =
    TapTapKit.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/** "dark" or "light", after the system's night mode. */
fun getThemeText(): String {
    val night = TapTapKit.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    return if (night == Configuration.UI_MODE_NIGHT_YES) "dark" else "light"
}

fun generateSessionId(): String = SessionUtils.generateSessionId()

fun isTapInstalled(): Boolean = tapVersionCode >= 0

/** The TapTap client's version code, -1 when it is not installed. */
val tapVersionCode: Int
    get() = try {
        val info = TapTapKit.context.packageManager.getPackageInfo(tapPkgName, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode.toInt() else @Suppress("DEPRECATION") info.versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        -1
    }

/** A time in seconds as yyyy-MM-dd. */
fun Long.toDateString(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(this * 1000))

fun toByteArray(file: File): ByteArray = file.readBytes()
