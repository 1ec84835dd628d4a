/*
 * Receives each compliance result code, with optional extra values.
 */
package com.taptap.sdk.compliance

interface TapTapComplianceCallback {
    fun onComplianceResult(code: Int, extra: Map<String, Any?>?)
}
