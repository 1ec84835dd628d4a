/*
 * A service-manager service that returns an open-log reporter for a module and version, or null.
 */
package com.taptap.sdk.common.services

import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager

interface OpenLogService : ServiceManager.Service {
    fun obtainOpenlog(module: String, version: String): ITapOpenlog?
}
