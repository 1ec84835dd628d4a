/*
 * Checks that ServiceManager resolves LeaderboardService to LeaderboardServiceImpl, gives the same
 * instance on a second lookup, and finds an OpenLogService.
 */
package com.taptap.sdk.servicemanager

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.leaderboard.androidx.LeaderboardServiceImpl
import com.taptap.sdk.leaderboard.api.LeaderboardService
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceManagerTest {

    /** The first commit's leaderboard factory is loaded, and the kit's: the trackers cast the open-log lookup non-null. */
    @Test
    fun servicesOfTheFactoriesAreFound() {
        val leaderboard = ServiceManager.getService(LeaderboardService::class.java)
        assertTrue(leaderboard is LeaderboardServiceImpl)
        // assertSame shows lookups return one kept instance rather than a new implementation per
        // call.
        assertSame(leaderboard, ServiceManager.getService(LeaderboardService::class.java))
        assertNotNull(ServiceManager.getService(OpenLogService::class.java))
    }
}
