/*
 * Runs as a startup task that loads the native cloud save library and initializes it with a JSON
 * config built from SDK options, the login token and device data. execute stores the options
 * first, because both buildSafeJsonConfig and initCloudSave read the log flag from sdkOptions. It
 * then records an init event and loads the library, and stops there if loading fails. Otherwise it
 * sets the native log level, passes the config to native initialize and calls
 * TapCloudSaveInternal.onInit. Failures are reported as 300002 through
 * TapCloudSaveInternal.notifyResult.
 */
package com.taptap.sdk.cloudsave.internal

import android.content.Context
import com.taptap.sdk.cloudsave.internal.track.CloudSaveTracker
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.logError
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask

/**
 * Runs after the login initialize task, and the config reads the current account's token from
 * LoginService.
 */
@Initialize(dependsOn = ["com.taptap.sdk.login.LoginInitializeTask"])
class TapCloudSaveInitTask : InitializeTask {
    private val loginService by lazy {
        ServiceManager.getService(LoginService::class.java)
    }

    private var sdkOptions: TapTapSdkOptions? = null

    private fun buildSafeJsonConfig(): String {
        val cacheDir = TapTapKit.context.cacheDir
        // Backslashes are turned into forward slashes, so a Windows-style path like a\b ends up as
        // a/b in data_dir.
        val dataDir = cacheDir.resolve("cloudsave").absolutePath
            .replace("\\", "/")

        // Each value is null when the service, the account or its token is missing, and it is then
        // written as a bare JSON null.
        val kid = loginService?.currentTapAccount?.sdkToken?.kid
        val macKey = loginService?.currentTapAccount?.sdkToken?.macKey

        // The region is 2 when TapTapKit.isRND() is true and 0 otherwise.
        val region = if (TapTapKit.isRND()) 2 else 0

        val enableLogInt = if (sdkOptions?.enableLog == true) {
            1
        } else {
            0
        }
        // Text values go through escapeJsonString before they are placed in the quotes. For
        // example, a kid of x"y is written as "x\"y", and a null macKey gives "key": null.
        return """
        {
            "region": $region,
            "log_to_console": $enableLogInt,
            "log_level": 3,
            "data_dir": "${escapeJsonString(dataDir)}",
            "client_id": "${escapeJsonString(TapTapKit.sdkOptions.clientId)}",
            "client_token": "${escapeJsonString(TapTapKit.sdkOptions.clientToken)}",
            "ua": "${escapeJsonString(PlatformXUA.getTrackUA())}",
            "lang": "${escapeJsonString(TapTapKit.sdkOptions.preferredLanguage.language)}",
            "platform": "Android",
            "device_id": "${TapIdentifierUtil.getDeviceId(TapTapKit.context)}",
            "sdk_artifact": "Android",
            "sdk_module_ver": "${escapeJsonString("4.10.7")}",
            "sdk_token": {
                "kid": ${kid?.let { "\"${escapeJsonString(it)}\"" } ?: "null"},
                "key": ${macKey?.let { "\"${escapeJsonString(it)}\"" } ?: "null"}
            }
        }
        """.trimIndent()
    }

    /**
     * Backslashes must be doubled first. If they were doubled later, the backslashes added by the
     * other replacements would be doubled again, so a tab would come out as \\t instead of \t.
     */
    private fun escapeJsonString(str: String): String {
        return str.replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")
            .replace("\b", "\\b")
            .replace("\u000C", "\\f")
    }

    private fun initCloudSave() {
        val configJson = buildSafeJsonConfig()
        val enableLogInt = if (sdkOptions?.enableLog == true) {
            1
        } else {
            0
        }
        TapCloudSaveRemote.setLogLevel(
            3, enableLogInt
        )
        // A negative return counts as failure and is reported as 300002. The raw result is logged
        // either way.
        val result = TapCloudSaveRemote.initialize(configJson)
        if (result < 0) {
            TapCloudSaveInternal.notifyResult(300002)
        }
        logInfo("cloud save init result: $result")
    }


    /**
     * A load failure is logged and reported as 300002, like a failed native init; the module then
     * makes no native call at start.
     */
    private fun loadNativeLibrary(): Boolean {
        try {
            System.loadLibrary("cloudsave_sdk")
        } catch (throwable: Throwable) {
            logError("loadNativeLibrary error", throwable)
            TapCloudSaveInternal.notifyResult(300002)
            return false
        }
        return true
    }

    /**
     * Calls run in order: options, tracking, library load, native init, then onInit.
     */
    override fun execute(context: Context, options: TapTapSdkOptions) {
        sdkOptions = options
        CloudSaveTracker.trackInit()
        if (!loadNativeLibrary()) return
        initCloudSave()
        TapCloudSaveInternal.onInit()
    }
}
