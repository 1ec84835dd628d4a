/*
 * Checks whether the game must be updated and shows the matching dialog on the top activity.
 * checkForceUpdate reads the app's version code and asks the update API on an IO coroutine with
 * retries. On failure it shows a retry dialog that calls checkForceUpdate again. A forced answer
 * has updateSessionId called on it and gets the update dialog, whose button opens the update link.
 * Without init, the check throws inside the try and ends in the retry dialog.
 */
package com.taptap.sdk.update.internal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.pm.PackageInfoCompat
import com.taptap.sdk.common.network.provideRetrofit
import com.taptap.sdk.common.network.retry.RetryStrategy
import com.taptap.sdk.common.network.retry.RetryUtils
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.baseUrl
import com.taptap.sdk.kit.internal.extensions.isTapInstalled
import com.taptap.sdk.update.bean.ForceUpdateResult
import com.taptap.sdk.update.dialog.TapForceUpdateDialog
import com.taptap.sdk.update.dialog.TapForceUpdateErrorDialog
import com.taptap.sdk.update.extension.runAsync
import com.taptap.sdk.update.extension.runOnMainWithDelay
import com.taptap.sdk.update.network.UpdateApiService

internal object TapUpdateInternal {
    private const val TAG = "TapUpdate"

    /** The update_type of an answer whose update must be installed before playing on. */
    private const val UPDATE_TYPE_FORCE = 1

    private lateinit var options: TapTapSdkOptions

    /**
     * Built on the first request, from the options that init stored.
     */
    private val apiService: UpdateApiService by lazy {
        provideRetrofit(baseUrl, options).create(UpdateApiService::class.java)
    }

    fun init(options: TapTapSdkOptions) {
        this.options = options
    }

    fun checkForceUpdate() {
        runAsync {
            val result = try {
                val context = TapTapKit.context
                val versionCode = PackageInfoCompat.getLongVersionCode(
                    context.packageManager.getPackageInfo(context.packageName, 0)
                ).toInt()
                RetryUtils.retry(RetryStrategy.Fixed()) {
                    apiService.checkForceUpdate(options.clientId, versionCode)
                }
            } catch (e: Throwable) {
                TapLogger.loge(TAG, "check force update failed", e)
                // The retry action starts a whole new check, so each repeated failure shows a new
                // dialog.
                showOnTop { TapForceUpdateErrorDialog(it) { checkForceUpdate() } }
                return@runAsync
            }
            // Only a forced answer continues, and any other update_type ends the check silently.
            if (result.updateType != UPDATE_TYPE_FORCE) return@runAsync
            result.updateSessionId()
            // The button opens the link from the same activity the dialog is shown on.
            showOnTop { activity -> TapForceUpdateDialog(activity, result) { openUpdatePage(activity, result) } }
        }
    }

    /** Builds the dialog on the main thread for the foreground activity and shows it. */
    private fun showOnTop(dialog: (Activity) -> android.app.Dialog) {
        // Posted to the main thread because the check runs on an IO thread and dialogs must be
        // built on the main thread.
        runOnMainWithDelay {
            val activity = TapTapKit.topActivity
            // With no activity on top, or one that is finishing, the dialog is dropped and not
            // retried.
            if (activity == null || activity.isFinishing) {
                TapLogger.loge(TAG, "no foreground activity for the update dialog")
                return@runOnMainWithDelay
            }
            dialog(activity).show()
        }
    }

    /** The client app's page when it is installed, else the web page (or the download). */
    private fun openUpdatePage(activity: Activity, result: ForceUpdateResult) {
        // The client-app link is used only when the app is installed and the answer has one.
        // Otherwise updateUrl is used, and when that is empty, the download url.
        val link = if (isTapInstalled() && result.updateUri.isNotEmpty()) result.updateUri
        else result.updateUrl.ifEmpty { result.download.url }
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (e: Exception) {
            TapLogger.loge(TAG, "open $link failed", e)
        }
    }
}
