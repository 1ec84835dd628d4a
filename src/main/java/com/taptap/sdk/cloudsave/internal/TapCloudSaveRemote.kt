/*
 * Declares the JNI entry points of the cloud_save native library, which must be loaded before any
 * of them is called. The native side returns strings and byte arrays for save operations and Int
 * codes for initialize and updateSdkToken. log sends a message to the TapLogger method chosen by
 * severity and always to the file logger as well.
 */
package com.taptap.sdk.cloudsave.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapSdkFileLogger

object TapCloudSaveRemote {

    external fun setLogLevel(maxLevel: Int, stdout: Int)

    external fun initialize(configJson: String?): Int

    external fun listSaves(): String

    external fun createSave(metaJson: String?, save: ByteArray?, cover: ByteArray?): String

    external fun updateSave(
        saveId: String?,
        metaJson: String?,
        save: ByteArray?,
        cover: ByteArray?
    ): String

    external fun deleteSave(saveId: String?): String

    external fun readCover(saveId: String?, fileId: String?): ByteArray

    external fun readSave(saveId: String?, fileId: String?): ByteArray

    external fun version(): Int

    external fun updateSdkToken(newSdkTokenJson: String?): Int

    // Forwards a native log line to the logger matching its severity and to the file log
    fun log(
        severity: Int,
        codeLocation: String,
        tag: String,
        message: String
    ) {
        // Example: severity 2, tag net, location a.c:10 and message ok give logd("TapSDK-net",
        // "[a.c:10] ok").
        val formattedSource = "TapSDK-$tag"
        val formattedMessage = "[$codeLocation] $message"

        when (severity) {
            1 -> {
                TapLogger.logv(formattedSource, formattedMessage)
            }

            2 -> {
                TapLogger.logd(formattedSource, formattedMessage)
            }

            3 -> {
                TapLogger.logi(formattedSource, formattedMessage)
            }

            4 -> {
                TapLogger.logw(formattedSource, formattedMessage, false)
            }

            else -> {
                // Any severity outside 1 to 4, such as 0 or 5, is logged as an error.
                TapLogger.loge(formattedSource, formattedMessage)
            }
        }

        // The file log gets the raw, unformatted fields at every severity.
        TapSdkFileLogger.writeLog(severity, codeLocation, tag, message)
    }

}
