package com.taptap.sdk.moment

import com.taptap.sdk.kit.internal.extensions.generateSessionId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Codes to [tapMomentCallback]: 20000 the unread notice count (as the message), 20100 it could not be
 * fetched; the others come from [MomentInitializeTask] (pause, resume, init, the moment page's events).
 */
object TapTapMoment {
    private const val NOTICE_SUCCESS = 20000
    private const val NOTICE_FAIL = 20100

    /** The moment page's show type for a scene. */
    private const val SHOW_TYPE_SCENE = 1

    @JvmStatic
    var tapMomentCallback: TapMomentCallback? = null

    /** Asks the server for the signed-in user's unread notices; the count goes to [tapMomentCallback]. */
    @JvmStatic
    fun fetchNotification() {
        val sessionId = generateSessionId()
        MomentTracker.trackStart("fetchNotification", sessionId)
        CoroutineScope(Dispatchers.Main).launch {
            Moment.getNoticeData().onSuccess {
                MomentTracker.trackSuccess("fetchNotification", sessionId)
                tapMomentCallback?.onCallback(NOTICE_SUCCESS, (it?.unreadCount ?: 0).toString())
            }.onFailure {
                MomentTracker.trackFail("fetchNotification", sessionId, errorCode = -1, errorMsg = it.message)
                tapMomentCallback?.onCallback(NOTICE_FAIL, it.message)
            }
        }
    }

    /** Shows the moment page of the scene [sceneId]. */
    @JvmStatic
    fun openScene(sceneId: String) {
        val sessionId = generateSessionId()
        MomentTracker.trackStart("openScene", sessionId, mapOf("scene_id" to sceneId))
        Moment.openTapMoment(SHOW_TYPE_SCENE, Moment.idToJSONObject(sceneId))
        MomentTracker.trackSuccess("openScene", sessionId, mapOf("scene_id" to sceneId))
    }
}
