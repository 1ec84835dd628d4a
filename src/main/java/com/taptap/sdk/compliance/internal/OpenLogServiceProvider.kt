/*
 * Looks up OpenLogService from ServiceManager and returns it as a generic service; the cast throws
 * if the lookup yields anything else, null included.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.servicemanager.ServiceManager

internal object OpenLogServiceProvider : () -> ServiceManager.Service {
    override fun invoke(): ServiceManager.Service {
        return ServiceManager.getService(OpenLogService::class.java) as OpenLogService
    }
}
