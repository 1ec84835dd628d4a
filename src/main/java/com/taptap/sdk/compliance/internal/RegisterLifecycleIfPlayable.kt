/*
 * Registers the shared app lifecycle callback only while canPlay is true, so background switches
 * are reported only for playable users.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker

/**
 * 符合游戏时间才可以监听后台切换动作
 */
internal fun registerLifecycleIfPlayable() {
    if (TapComplianceInternal.canPlay) {
        TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(TapComplianceInternal.appLifecycleCallback)
    }
}
