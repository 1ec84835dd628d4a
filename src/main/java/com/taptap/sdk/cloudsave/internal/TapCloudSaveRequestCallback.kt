/*
 * Callback for cloud save requests. Every method has an empty default body, so an implementer
 * overrides only the results it handles.
 */
package com.taptap.sdk.cloudsave.internal

import com.taptap.sdk.cloudsave.ArchiveData

interface TapCloudSaveRequestCallback {
    fun onArchiveCreated(archive: ArchiveData) {}

    fun onArchiveUpdated(archive: ArchiveData) {}

    fun onArchiveDeleted(archive: ArchiveData) {}

    fun onArchiveCoverResult(coverData: ByteArray) {}
    fun onArchiveDataResult(archiveData: ByteArray) {}

    fun onArchiveListResult(archiveList: List<ArchiveData>) {}

    fun onRequestError(errorCode: Int, errorMessage: String) {}
}
