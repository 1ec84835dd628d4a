/*
 * Holds the decoded force-update response and puts the UpdateTracker session id in place of the
 * {SID} placeholder in its links.
 */
package com.taptap.sdk.update.bean

import com.taptap.sdk.update.internal.UpdateTracker
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every constructor field has a default, so absent JSON keys decode to empty values; appInfo is
 * computed once at construction from developerName and download.versionName.
 */
@Serializable
data class ForceUpdateResult(
    @SerialName("latest_info")
    val forceUpdateInfo: ForceUpdateInfo = ForceUpdateInfo(),
    @SerialName("app_id")
    val appId: Int = 0,
    @SerialName("update_uri")
    var updateUri: String = "",
    @SerialName("update_url")
    var updateUrl: String = "",
    @SerialName("developer_name")
    val developerName: String = "",
    @SerialName("links")
    val links: List<UpdateFuncLink> = mutableListOf(),
    @SerialName("download")
    val download: UpdateDownloadInfo = UpdateDownloadInfo(),
    @SerialName("update_type")
    val updateType: Int = 0
) {
    // Serialized, but not part of equals/hashCode/toString/copy.
    val appInfo: String = "$developerName 版本号: " + download.versionName

    /**
     * Mutates this object in place, replacing every {SID} in updateUrl, updateUri and
     * download.url, ignoring case.
     */
    fun updateSessionId() {
        val sid = UpdateTracker.sessionId
        updateUrl = updateUrl.replace("{SID}", sid, true)
        updateUri = updateUri.replace("{SID}", sid, true)
        download.url = download.url.replace("{SID}", sid, true)
    }
}
