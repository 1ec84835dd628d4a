/*
 * Delivers a compliance code and optional extras to each registered compliance callback, iterating
 * over an array snapshot.
 */
package com.taptap.sdk.compliance.internal

/**
 * 通知合规回调
 */
internal fun notifyComplianceCallbacks(code: Int, extra: Map<String, Any?>?) {
    // 先复制一份，避免回调中修改列表
    TapComplianceInternal.complianceCallbacks.toTypedArray().forEach {
        it.onComplianceResult(code, extra)
    }
}
