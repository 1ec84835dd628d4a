/*
 * Entry points for the moment UI hosted by TapTapMomentPlatform: closing it directly or through a
 * caller-built Alert, opening it with a Bundle of type, client id, show type and optional JSON
 * strings, and turning publish metadata or an id into JSON. Actions that need the moment on screen
 * run at once when TapTapMomentPlatform.isShowing() is true. Otherwise they are handed to
 * setMomentShowCallback to run once it shows.
 */
package com.taptap.sdk.moment

import android.os.Bundle
import com.taptap.sdk.moment.legacy.utils.TapTapMomentPlatform
import com.taptap.sdk.moment.legacy.widget.FilePicker
import com.taptap.sdk.moment.legacy.widget.dialog.Alert
import com.taptap.sdk.moment.legacy.widget.dialog.BottomSheet
import com.taptap.sdk.moment.model.PublishMetaData
import com.taptap.sdk.moment.wrapper.NoticeUtils
import org.json.JSONObject

object Moment {

    /**
     * Dismisses any bottom sheet before closing the moment dialog, either now or deferred to the
     * show callback if the moment is not on screen yet.
     */
    fun closeMomentWithConfirmDialog() {
        if (!TapTapMomentPlatform.isShowing()) {
            TapTapMomentPlatform.setMomentShowCallback {
                BottomSheet.dismissWhenShow()
                TapTapMomentPlatform.closeMomentDialog()
            }
        } else {
            BottomSheet.dismissWhenShow()
            TapTapMomentPlatform.closeMomentDialog()
        }
    }

    /**
     * The alert is created even when showing is deferred, and is shown on the activity's framework
     * fragmentManager under Alert.TAG.
     */
    fun closeMomentWithConfirmDialog(createAlertDialog: () -> Alert) {
        val alert = createAlertDialog.invoke()
        if (TapTapMomentPlatform.isShowing()) {
            alert.show(TapTapMomentPlatform.getActivity().fragmentManager, Alert.TAG)
        } else {
            TapTapMomentPlatform.setMomentShowCallback {
                alert.show(TapTapMomentPlatform.getActivity().fragmentManager, Alert.TAG)
            }
        }
    }

    internal fun videoMetaDataToJSONObject(publishMetaData: PublishMetaData): JSONObject {
        val jsonObject = JSONObject()
        // Both path lists are filtered by FilePicker against the current activity; a null or empty
        // result leaves its key out, while content is always put.
        val videoPathJsonArray = FilePicker.getFileValidPathArray(
            publishMetaData.videoPaths.toTypedArray(),
            TapTapMomentPlatform.getActivity()
        )
        val imagePathJsonArray = FilePicker.getFileValidPathArray(
            publishMetaData.imagePaths.toTypedArray(),
            TapTapMomentPlatform.getActivity()
        )
        if (videoPathJsonArray != null && videoPathJsonArray.length() > 0) {
            jsonObject.put("video_paths", videoPathJsonArray)
        }

        if (imagePathJsonArray != null && imagePathJsonArray.length() > 0) {
            jsonObject.put("image_paths", imagePathJsonArray)
        }

        jsonObject.put("content", publishMetaData.content)
        return jsonObject
    }

    fun openTapMoment(
        showType: Int,
        data: JSONObject? = null,
        params: JSONObject? = null
    ) {
        val bundle = Bundle()
        bundle.putString("type", "moment")
        // clientId is the value stored by MomentInitializeTask.execute.
        bundle.putString("client_id", TapMomentInternal.clientId)
        bundle.putInt("show_type", showType)
        data?.let {
            bundle.putString("data", it.toString())
        }
        params?.let {
            bundle.putString("params", it.toString())
        }
        TapTapMomentPlatform.showMomentDialog(bundle)
    }

    internal suspend fun getNoticeData() = NoticeUtils.getNoticeInfo(TapMomentInternal.clientId)

    /**
     * A null id gives null; "42" gives {"id":"42"}.
     */
    fun idToJSONObject(id: String?): JSONObject? {
        return if (id != null) {
            JSONObject().also {
                it.put("id", id)
            }
        } else {
            null
        }
    }
}
