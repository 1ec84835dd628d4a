package com.taptap.sdk.moment.legacy.widget

import android.app.Activity
import org.json.JSONArray
import java.io.File

object FilePicker {
    /** The paths among [paths] that name readable files, or null when there are none. */
    @JvmStatic
    fun getFileValidPathArray(paths: Array<String>, activity: Activity): JSONArray? {
        val valid = paths.filter { File(it).let { file -> file.isFile && file.canRead() } }
        return if (valid.isEmpty()) null else JSONArray(valid)
    }
}
