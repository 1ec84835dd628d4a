/*
 * Reports the review module's init event to the open-log service, using a fixed JSON args string
 * instead of an encoded map.
 */
package com.taptap.sdk.review.internal

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent

/** The review module's business events. */
internal object ReviewTracker {
    /**
     * Touching the object loads the service factories first.
     */
    init {
        ServiceManagerComponent
    }

    private val loggerHelper: ITapOpenlog? by lazy {
        (ServiceManager.getService(OpenLogService::class.java) as OpenLogService).obtainOpenlog("TapReview", "4.10.7")
    }

    fun trackInit() {
        TapLogger.logi("TapReviewLog", "reportBizLog: action=init")
        // Without a logger, the event reaches only the local log.
        loggerHelper?.reportBusinessLog(action = "init", properties = mapOf("args" to "{\"func_name\":\"init\"}"))
    }
}
