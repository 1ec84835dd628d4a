/*
 * Singleton logger whose writeLog takes a level, code location, tag and message under a lock and
 * returns at once, without touching the date, time or writer fields.
 */
package com.taptap.sdk.kit.internal

import java.io.BufferedWriter
import java.text.SimpleDateFormat
import java.util.Locale

object TapSdkFileLogger {

    private var currentDate: String? = null
    private var writer: BufferedWriter? = null
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)


    @Synchronized
    fun writeLog(
        level: Int,
        codeLocation: String,
        tag: String,
        message: String
    ) {
       return
    }
}
