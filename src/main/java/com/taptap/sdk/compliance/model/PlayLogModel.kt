package com.taptap.sdk.compliance.model

/** The play session that enter/heartbeat/leave report under. */
internal object PlayLogModel {
    var sessionId: String = ""
}
