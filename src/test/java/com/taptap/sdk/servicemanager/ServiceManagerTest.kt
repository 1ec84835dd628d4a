package com.taptap.sdk.servicemanager

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.initializer.api.service.InitializerService
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceManagerTest {

    /** The trackers cast these lookups non-null: the kit's factory must be loaded by default. */
    @Test
    fun defaultServicesAreFoundThroughTheFactories() {
        val openLog = ServiceManager.getService(OpenLogService::class.java)
        assertNotNull(openLog!!.obtainOpenlog("TapMoment", "4.10.7"))
        assertSame(openLog, ServiceManager.getService(OpenLogService::class.java))
        assertNotNull(ServiceManager.getService(InitializerService::class.java))
    }
}
