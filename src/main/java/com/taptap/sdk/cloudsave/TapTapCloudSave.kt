/*
 * Exposes cloud-save operations as static calls that Java can reach through JvmStatic, and holds
 * no state of its own. Every method takes the same two steps: it asks
 * TapSdkChecker.checkInitialize whether the SDK is ready and returns at once if not, otherwise it
 * forwards its arguments unchanged to the same-named method of TapCloudSaveInternal. On that early
 * return this code never passes the callback on, so initialization must come before any call.
 */
package com.taptap.sdk.cloudsave

import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback
import com.taptap.sdk.cloudsave.internal.TapCloudSaveInternal
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback
import com.taptap.sdk.initializer.api.check.TapSdkChecker

/**
 * 云存档
 */
object TapTapCloudSave {
    /**
     * 创建存档
     * @param archiveMetadata 存档元数据
     * @param archiveFilePath 存档文件路径
     * @param archiveCoverPath 存档封面文件路径
     */
    @JvmStatic
    fun createArchive(
        archiveMetadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String?,
        callback: TapCloudSaveRequestCallback
    ) {
        // The check comes before the arguments are used, so paths and metadata are ignored
        // entirely when the SDK is not ready.
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        // A null cover path is forwarded as null, and only the archive file path is non-nullable.
        TapCloudSaveInternal.createArchive(archiveMetadata, archiveFilePath, archiveCoverPath, callback)
    }

    /**
     * 删除存档
     * @param archiveUUID 存档 UUID
     */
    @JvmStatic
    fun deleteArchive(
        archiveUUID: String,
        callback: TapCloudSaveRequestCallback
    ) {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        TapCloudSaveInternal.deleteArchive(archiveUUID, callback)
    }

    /**
     * 获取存档封面文件
     * @param archiveUUID 存档 UUID
     */
    @JvmStatic
    fun getArchiveCover(
        archiveUUID: String,
        archiveFileID: String,
        callback: TapCloudSaveRequestCallback
    ) {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        // Cover and data downloads take the same UUID and file ID pair and differ only in the
        // internal method they reach.
        TapCloudSaveInternal.getArchiveCover(archiveUUID, archiveFileID, callback)
    }

    /**
     * 获取存档数据文件
     * @param archiveUUID 存档 UUID
     */
    @JvmStatic
    fun getArchiveData(
        archiveUUID: String,
        archiveFileID: String,
        callback: TapCloudSaveRequestCallback
    ) {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        TapCloudSaveInternal.getArchiveData(archiveUUID, archiveFileID, callback)
    }

    /**
     * 获取存档列表
     */
    @JvmStatic
    fun getArchiveList(
        callback: TapCloudSaveRequestCallback
    ) {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        TapCloudSaveInternal.getArchiveList(callback)
    }

    /**
     * 注册存档回调
     * @param callback 存档回调
     */
    @JvmStatic
    fun registerCloudSaveCallback(callback: TapCloudSaveCallback) {
        // Registration is gated too, so a listener registered before initialization is never
        // forwarded rather than kept for later.
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        TapCloudSaveInternal.registerCloudSaveCallback(callback)
    }

    /**
     * 取消存档回调
     * @param callback 存档回调
     */
    @JvmStatic
    fun unregisterCloudSaveCallback(callback: TapCloudSaveCallback) {
        // In the same way, unregistering before initialization does nothing here.
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        TapCloudSaveInternal.unregisterCloudSaveCallback(callback)
    }

    /**
     * 更新存档
     * @param archiveUUID 存档 UUID
     * @param archiveMetadata 存档元数据
     * @param archiveFilePath 存档文件路径
     * @param archiveCoverPath 存档封面文件路径
     */
    @JvmStatic
    fun updateArchive(
        archiveUUID: String,
        archiveMetadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String?,
        callback: TapCloudSaveRequestCallback
    ) {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        // An update takes the existing archive's UUID plus the same metadata, file path and
        // optional cover that createArchive takes.
        TapCloudSaveInternal.updateArchive(archiveUUID, archiveMetadata, archiveFilePath, archiveCoverPath, callback)
    }
}
