/*
 * Bridges the public cloud-save API to TapCloudSaveRemote. Each archive operation runs through
 * runAsync, checks that the login SDK token exists, calls the remote, decodes the result and
 * reports to a TapCloudSaveRequestCallback, recording start, success and failure with
 * CloudSaveTracker under a fresh session id. JSON replies are decoded as BaseResponse, whose
 * success flag decides whether data is decoded as the result type or as a CloudSaveError. Byte
 * replies from reads instead begin with one status byte, where zero means the rest is the payload.
 * Token updates to the remote only happen after onInit registers loginCallback, and global results
 * such as the not-logged-in code go to the registered TapCloudSaveCallback list through
 * notifyResult.
 */
package com.taptap.sdk.cloudsave.internal

import com.taptap.sdk.cloudsave.ArchiveData
import com.taptap.sdk.cloudsave.ArchiveMetadata
import com.taptap.sdk.cloudsave.internal.extensions.runAsync
import com.taptap.sdk.cloudsave.internal.model.ArchiveListResponse
import com.taptap.sdk.cloudsave.internal.model.CloudSaveError
import com.taptap.sdk.cloudsave.internal.model.CloudSaveToken
import com.taptap.sdk.cloudsave.internal.track.CloudSaveTracker
import com.taptap.sdk.common.network.data.response.BaseResponse
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.toByteArray
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.TapTapLoginCallback
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlinx.coroutines.Job
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.decodeFromJsonElement
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

object TapCloudSaveInternal {

    /**
     * Resolved on first use and typed nullable. Every use goes through ?., so when ServiceManager
     * has no LoginService, onInit registers nothing and checkLogin always returns false.
     */
    private val loginService: LoginService? by lazy {
        ServiceManager.getService(LoginService::class.java)
    }

    /**
     * Turns login status changes into token updates for TapCloudSaveRemote. Status 200001 sends a
     * JSON string of CloudSaveToken and 200004 sends null. Any other status returns without
     * calling the remote.
     */
    private val loginCallback = object : TapTapLoginCallback {
        override fun onLoginStatusChange(status: Int) {
            logInfo("onLoginStatusChange: status=$status")
            val json = when (status) {
                // logged in: pass the account's SDK token on
                200001 -> {
                    // If the account or its sdkToken is missing, the handler returns early and
                    // updateSdkToken is not called for this status change.
                    val account = loginService?.currentTapAccount ?: return
                    val token = account.sdkToken ?: return
                    val cloudSaveToken = CloudSaveToken(kid = token.kid, macKey = token.macKey)
                    try {
                        // If encoding fails, the literal text "json convert error" is passed
                        // instead, so this branch never sends null to updateSdkToken.
                        TapJson.json.encodeToString(cloudSaveToken)
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", null, e)
                        null
                    } ?: "json convert error"
                }

                // clears the SDK token
                200004 -> null
                else -> return
            }
            TapCloudSaveRemote.updateSdkToken(json)
        }
    }

    /**
     * Copy-on-write list, so notifyResult can iterate while other threads register or unregister
     * without a ConcurrentModificationException.
     */
    private val cloudSaveCallbacks: MutableList<TapCloudSaveCallback> = CopyOnWriteArrayList()

    init {
        // makes sure the service manager component is initialized
        ServiceManagerComponent
    }

    /**
     * Clears the list first, so after this call the given callback is the only one registered. The
     * tracker records start and success around the add.
     */
    fun registerCloudSaveCallback(callback: TapCloudSaveCallback) {
        cloudSaveCallbacks.clear()
        val sessionId = generateSessionId()
        val action = "registerCloudSaveCallback"
        CloudSaveTracker.trackStart(action, sessionId)
        if (cloudSaveCallbacks.contains(callback).not()) {
            CloudSaveTracker.trackSuccess(action, sessionId)
            cloudSaveCallbacks.add(callback)
        } else {
            CloudSaveTracker.trackFail(action, sessionId, null, "callback has already registered")
        }
    }

    /**
     * Success is tracked before removal whether or not the callback was present, because remove on
     * an absent element just returns false.
     */
    fun unregisterCloudSaveCallback(callback: TapCloudSaveCallback) {
        val sessionId = generateSessionId()
        val action = "unregisterCloudSaveCallback"
        CloudSaveTracker.trackStart(action, sessionId)
        CloudSaveTracker.trackSuccess(action, sessionId)
        cloudSaveCallbacks.remove(callback)
    }

    /**
     * Registers loginCallback with the login service. This is the only place in the shown code
     * where that happens, so token pushes to the remote begin only after this call.
     */
    fun onInit() {
        loginService?.registerTapLoginCallback(loginCallback)
    }

    /**
     * Treats the user as logged in when the current account's sdkToken has a non-null, non-empty
     * kid. When that fails, it notifies every registered TapCloudSaveCallback with 300001. Its
     * callers then record a tracker failure and return without invoking their request callback.
     */
    internal fun checkLogin(): Boolean {
        val isLogin = loginService?.currentTapAccount?.sdkToken?.kid.isNullOrEmpty().not()
        if (!isLogin) {
            // not logged in
            notifyResult(300001)
            logInfo("未登录，请先登录")
        }
        return isLogin
    }

    /**
     * Runs the request inside runAsync and returns that Job. A decoded list goes to
     * onArchiveListResult. A server failure with a decodable CloudSaveError goes to onRequestError
     * with the server's code. A null, empty or undecodable body, missing data, or any thrown
     * exception goes to onRequestError with -1.
     */
    fun getArchiveList(callback: TapCloudSaveRequestCallback): Job {
        return runAsync {
            val sessionId = generateSessionId()
            val action = "getArchiveList"
            CloudSaveTracker.trackStart(action, sessionId)
            if (checkLogin().not()) {
                CloudSaveTracker.trackFail(action, sessionId, null, "not login")
                return@runAsync
            }
            try {
                val archiveJson = TapCloudSaveRemote.listSaves()

                // A null or empty body yields null without throwing, and the else branch further
                // down reports it as a parse error with code -1.
                val listResult = try {
                    if (!archiveJson.isNullOrEmpty()) {
                        TapJson.json.decodeFromString<BaseResponse>(archiveJson)
                    } else null
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", null, e)
                    null
                }
                if (listResult != null) {
                    // A success response carries the payload in data and a failure carries a
                    // CloudSaveError in data. If that data is missing or fails to decode, the
                    // catch below reports a data parse error with code -1.
                    if (listResult.success) {
                        // Missing data and a decode failure both leave archiveListResponse null,
                        // which leads to the error() call below.
                        val archiveListResponse = listResult.data?.let {
                            try {
                                TapJson.json.decodeFromJsonElement<ArchiveListResponse>(it)
                            } catch (e: Exception) {
                                TapLogger.loge("TapJson", null, e)
                                null
                            }
                        }
                        // error() throws IllegalStateException with the parse-error text. The
                        // outer catch turns it into a -1 failure whose message includes that text,
                        // and the result log further down is skipped.
                        archiveListResponse?.let {
                            CloudSaveTracker.trackSuccess(action, sessionId)
                            callback.onArchiveListResult(it.saves)
                        } ?: error("数据解析异常")
                    } else {
                        val cloudSaveError = listResult.data?.let {
                            try {
                                TapJson.json.decodeFromJsonElement<CloudSaveError>(it)
                            } catch (e: Exception) {
                                TapLogger.loge("TapJson", null, e)
                                null
                            }
                        }
                        cloudSaveError?.let {
                            CloudSaveTracker.trackFail(
                                action, sessionId, it.code, "获取存档列表失败: ${it.msg}"
                            )
                            callback.onRequestError(
                                it.code,
                                "获取存档列表失败: ${it.msg}"
                            )
                        } ?: error("数据解析异常")
                    }
                } else {
                    CloudSaveTracker.trackFail(action, sessionId, null, "获取存档列表失败: 数据解析异常")
                    callback.onRequestError(-1, "获取存档列表失败: 数据解析异常")
                }

                // Logs the raw response JSON. This line is only reached when nothing in the try
                // threw, so failures raised through error() are not logged here.
                logInfo("getArchiveList result: $archiveJson")
            } catch (e: Throwable) {
                // Catches Throwable rather than Exception, so anything thrown by the remote call
                // or by decoding inside the try ends as a single -1 report to both the tracker and
                // the callback.
                CloudSaveTracker.trackFail(action, sessionId, null, "获取存档列表失败: ${e.message}")
                callback.onRequestError(-1, "获取存档列表失败: ${e.message}")
            }
        }
    }

    /**
     * Reads one archive's bytes. readSave returns a flag byte followed by a body. Flag 0 means the
     * body is the archive and is passed on without the flag; any other flag means the body is a
     * UTF-8 JSON error. An empty array makes result[0] throw, and the outer catch reports that
     * with code -1.
     */
    fun getArchiveData(
        archiveUUID: String, archiveFileID: String,
        callback: TapCloudSaveRequestCallback,
    ): Job {
        return runAsync {
            val sessionId = generateSessionId()
            val action = "getArchiveData"
            CloudSaveTracker.trackStart(action, sessionId)
            if (checkLogin().not()) {
                CloudSaveTracker.trackFail(action, sessionId, null, "not login")
                return@runAsync
            }
            try {
                val result = TapCloudSaveRemote.readSave(archiveUUID, archiveFileID)
                // Flag 0 means success. For example, a result of [0, 7, 9] delivers [7, 9], and a
                // result of [0] delivers an empty array.
                if (result[0] == 0x00.toByte()) {
                    CloudSaveTracker.trackSuccess(action, sessionId)
                    callback.onArchiveDataResult(result.copyOfRange(1, result.size))
                } else {
                    // Bytes after the status flag are decoded as UTF-8; an empty body skips
                    // parsing and is reported as a data parse error.
                    val errorJson = String(result.copyOfRange(1, result.size), Charsets.UTF_8)
                    val baseErrorResponse = if (errorJson.isNotEmpty()) {
                        try {
                            TapJson.json.decodeFromString<BaseResponse>(errorJson)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", null, e)
                            null
                        }
                    } else null
                    // The error body reaches the callback when it is a BaseResponse whose data
                    // decodes as a CloudSaveError; otherwise the catch below reports a data parse
                    // error with code -1.
                    baseErrorResponse?.let {
                        val cloudSaveError = it.data?.let { errorData ->
                            try {
                                TapJson.json.decodeFromJsonElement<CloudSaveError>(errorData)
                            } catch (e: Exception) {
                                TapLogger.loge("TapJson", null, e)
                                null
                            }
                        }
                        cloudSaveError?.let { error ->
                            CloudSaveTracker.trackFail(
                                action, sessionId, error.code, "获取存档失败: ${error.msg}"
                            )
                            callback.onRequestError(
                                error.code, "获取存档失败: ${error.msg}"
                            )
                        } ?: error("数据解析异常")
                    } ?: error("数据解析异常")
                }
            } catch (e: Throwable) {
                // Also receives the IllegalStateException from either error() call above, so an
                // undecodable error body surfaces as -1 with the parse-error text in its message.
                CloudSaveTracker.trackFail(action, sessionId, null, "获取存档失败: ${e.message}")
                callback.onRequestError(-1, "获取存档失败: ${e.message}")
            }
        }
    }

    /**
     * Uses the same flag-byte format and error handling as getArchiveData, applied to readCover.
     * On success, the bytes after the first one go to onArchiveCoverResult.
     */
    fun getArchiveCover(
        archiveUUID: String,
        archiveFileID: String,
        callback: TapCloudSaveRequestCallback
    ): Job {
        return runAsync {
            val sessionId = generateSessionId()
            val action = "getArchiveCover"
            CloudSaveTracker.trackStart(action, sessionId)
            if (checkLogin().not()) {
                CloudSaveTracker.trackFail(action, sessionId, null, "not login")
                return@runAsync
            }
            try {
                val result = TapCloudSaveRemote.readCover(archiveUUID, archiveFileID)
                if (result[0] == 0x00.toByte()) {
                    CloudSaveTracker.trackSuccess(action, sessionId)
                    callback.onArchiveCoverResult(
                        result.copyOfRange(
                            1, result.size
                        )
                    )
                } else {
                    // As in getArchiveData, an empty body skips decoding, and the chain below then
                    // reaches error() with the parse-error message.
                    val errorJson = String(result.copyOfRange(1, result.size), Charsets.UTF_8)
                    val baseErrorResponse = if (errorJson.isNotEmpty()) {
                        try {
                            TapJson.json.decodeFromString<BaseResponse>(errorJson)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", null, e)
                            null
                        }
                    } else null
                    baseErrorResponse?.let {
                        val cloudSaveError = it.data?.let { errorData ->
                            try {
                                TapJson.json.decodeFromJsonElement<CloudSaveError>(errorData)
                            } catch (e: Exception) {
                                TapLogger.loge("TapJson", null, e)
                                null
                            }
                        }
                        cloudSaveError?.let { error ->
                            CloudSaveTracker.trackFail(
                                action, sessionId, error.code, "获取封面失败: ${error.msg}"
                            )
                            callback.onRequestError(
                                error.code, "获取封面失败: ${error.msg}"
                            )
                        } ?: error("数据解析异常")
                    } ?: error("数据解析异常")
                }
            } catch (e: Throwable) {
                CloudSaveTracker.trackFail(action, sessionId, null, "获取封面失败: ${e.message}")
                callback.onRequestError(-1, "获取封面失败: ${e.message}")
            }
        }
    }

    /**
     * Reads the archive file into memory, plus the cover file when a non-empty cover path is
     * given, then sends both with the metadata JSON to createSave and reports the created
     * ArchiveData. The file reads happen inside the try, so an exception from reading either file
     * is reported as -1 with its message.
     */
    fun createArchive(
        archiveMetadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String?,
        callback: TapCloudSaveRequestCallback,
    ): Job {
        return runAsync {
            val sessionId = generateSessionId()
            val action = "createArchive"
            CloudSaveTracker.trackStart(action, sessionId)
            if (checkLogin().not()) {
                CloudSaveTracker.trackFail(action, sessionId, null, "not login")
                return@runAsync
            }
            try {
                val archive = toByteArray(File(archiveFilePath))
                // A null or empty cover path sends null for the cover rather than reading a file.
                val cover = if (!archiveCoverPath.isNullOrEmpty()) {
                    toByteArray(File(archiveCoverPath))
                } else null
                // On encoding failure, the literal "json convert error" is sent as the metadata.
                // The request still goes out, and what happens next depends on how createSave's
                // reply decodes.
                val archiveMetaJson =
                    try {
                        TapJson.json.encodeToString(archiveMetadata)
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", null, e)
                        null
                    } ?: "json convert error"
                val createResultJson =
                    TapCloudSaveRemote.createSave(archiveMetaJson, archive, cover)

                val createResult = try {
                    if (!createResultJson.isNullOrEmpty()) {
                        TapJson.json.decodeFromString<BaseResponse>(createResultJson)
                    } else null
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", null, e)
                    null
                }
                // A null or empty createResultJson leaves createResult null and is reported as a
                // parse error with -1 without throwing.
                if (createResult != null) {
                    if (createResult.success) {
                        val archiveData = createResult.data?.let {
                            try {
                                TapJson.json.decodeFromJsonElement<ArchiveData>(it)
                            } catch (e: Exception) {
                                TapLogger.loge("TapJson", null, e)
                                null
                            }
                        }
                        archiveData?.let {
                            CloudSaveTracker.trackSuccess(action, sessionId)
                            // The server's ArchiveData is delivered with name, summary, extra and
                            // playtime replaced by the values from the metadata that was sent. The
                            // caller therefore sees those four fields as submitted, whatever the
                            // response held for them.
                            callback.onArchiveCreated(
                                it.copy(
                                    name = archiveMetadata.name,
                                    summary = archiveMetadata.summary,
                                    extra = archiveMetadata.extra,
                                    playtime = archiveMetadata.playtime,
                                )
                            )
                        } ?: error("数据解析异常")
                    } else {
                        val cloudSaveError = createResult.data?.let {
                            try {
                                TapJson.json.decodeFromJsonElement<CloudSaveError>(it)
                            } catch (e: Exception) {
                                TapLogger.loge("TapJson", null, e)
                                null
                            }
                        }
                        cloudSaveError?.let {
                            // The tracker gets the server's msg without the action prefix, while
                            // the callback message below carries the prefix.
                            CloudSaveTracker.trackFail(
                                action, sessionId, it.code, it.msg
                            )
                            callback.onRequestError(
                                it.code, "创建存档失败: ${it.msg}"
                            )
                        } ?: error("数据解析异常")
                    }
                } else {
                    CloudSaveTracker.trackFail(action, sessionId, null, "创建存档失败: 数据解析异常")
                    callback.onRequestError(-1, "创建存档失败: 数据解析异常")
                }

                logInfo("createArchive result: $createResultJson")
            } catch (e: Throwable) {
                CloudSaveTracker.trackFail(action, sessionId, null, "创建存档失败: ${e.message}")
                callback.onRequestError(-1, "创建存档失败: ${e.message}")
            }
        }
    }

    /**
     * Follows the same flow as createArchive, but for the existing archive identified by
     * archiveUUID. The decoded ArchiveData goes to onArchiveUpdated exactly as returned, with no
     * metadata fields copied onto it.
     */
    fun updateArchive(
        archiveUUID: String, archiveMetadata: ArchiveMetadata, archiveFilePath: String,
        archiveCoverPath: String?, callback: TapCloudSaveRequestCallback,
    ): Job {
        return runAsync {
            val sessionId = generateSessionId()
            val action = "updateArchive"
            CloudSaveTracker.trackStart(action, sessionId)
            if (checkLogin().not()) {
                CloudSaveTracker.trackFail(action, sessionId, null, "not login")
                return@runAsync
            }
            try {
                val archive = toByteArray(File(archiveFilePath))
                // As in createArchive, a null or empty cover path sends null for the cover.
                val cover = if (!archiveCoverPath.isNullOrEmpty()) {
                    toByteArray(File(archiveCoverPath))
                } else null
                val archiveMetaJson =
                    try {
                        TapJson.json.encodeToString(archiveMetadata)
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", null, e)
                        null
                    } ?: "json convert error"
                val updateResultJson = TapCloudSaveRemote.updateSave(
                    archiveUUID, archiveMetaJson, archive, cover
                )

                val updateResult = try {
                    if (!updateResultJson.isNullOrEmpty()) {
                        TapJson.json.decodeFromString<BaseResponse>(updateResultJson)
                    } else null
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", null, e)
                    null
                }
                if (updateResult != null) {
                    if (updateResult.success) {
                        val archiveData = updateResult.data?.let {
                            try {
                                TapJson.json.decodeFromJsonElement<ArchiveData>(it)
                            } catch (e: Exception) {
                                TapLogger.loge("TapJson", null, e)
                                null
                            }
                        }
                        archiveData?.let {
                            CloudSaveTracker.trackSuccess(action, sessionId)
                            callback.onArchiveUpdated(it)
                        } ?: error("数据解析异常")
                    } else {
                        val cloudSaveError = updateResult.data?.let {
                            try {
                                TapJson.json.decodeFromJsonElement<CloudSaveError>(it)
                            } catch (e: Exception) {
                                TapLogger.loge("TapJson", null, e)
                                null
                            }
                        }
                        cloudSaveError?.let {
                            CloudSaveTracker.trackFail(
                                action, sessionId, it.code, "更新存档失败: ${it.msg}"
                            )
                            callback.onRequestError(
                                it.code, "更新存档失败: ${it.msg}"
                            )
                        } ?: error("数据解析异常")
                    }
                } else {
                    CloudSaveTracker.trackFail(action, sessionId, null, "更新存档失败: 数据解析异常")
                    callback.onRequestError(-1, "更新存档失败: 数据解析异常")
                }

                logInfo("updateArchive result: $updateResultJson")
            } catch (e: Throwable) {
                CloudSaveTracker.trackFail(action, sessionId, null, "更新存档失败: ${e.message}")
                callback.onRequestError(-1, "更新存档失败: ${e.message}")
            }
        }
    }

    /**
     * Sends only the UUID. Even when the server reports success, the response data must still
     * decode as ArchiveData; otherwise the deletion is reported to the caller as a -1 parse error.
     */
    fun deleteArchive(
        archiveUUID: String, callback: TapCloudSaveRequestCallback,
    ): Job {
        return runAsync {
            val sessionId = generateSessionId()
            val action = "deleteArchive"
            CloudSaveTracker.trackStart(action, sessionId)
            if (checkLogin().not()) {
                CloudSaveTracker.trackFail(action, sessionId, null, "not login")
                return@runAsync
            }
            try {
                val deleteResultJson = TapCloudSaveRemote.deleteSave(archiveUUID)
                val deleteResult = try {
                    if (!deleteResultJson.isNullOrEmpty()) {
                        TapJson.json.decodeFromString<BaseResponse>(deleteResultJson)
                    } else null
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", null, e)
                    null
                }
                if (deleteResult != null) {
                    // Null data on a successful response also leaves archiveData null and reaches
                    // error(), so onArchiveDeleted is only called with a decoded ArchiveData.
                    if (deleteResult.success) {
                        val archiveData = deleteResult.data?.let {
                            try {
                                TapJson.json.decodeFromJsonElement<ArchiveData>(it)
                            } catch (e: Exception) {
                                TapLogger.loge("TapJson", null, e)
                                null
                            }
                        }
                        archiveData?.let {
                            CloudSaveTracker.trackSuccess(action, sessionId)
                            callback.onArchiveDeleted(it)
                        } ?: error("数据解析异常")
                    } else {
                        val cloudSaveError = deleteResult.data?.let {
                            try {
                                TapJson.json.decodeFromJsonElement<CloudSaveError>(it)
                            } catch (e: Exception) {
                                TapLogger.loge("TapJson", null, e)
                                null
                            }
                        }
                        cloudSaveError?.let {
                            CloudSaveTracker.trackFail(
                                action, sessionId, it.code, "删除存档失败: ${it.msg}"
                            )
                            callback.onRequestError(
                                it.code, "删除存档失败: ${it.msg}"
                            )
                        } ?: error("数据解析异常")
                    }
                } else {
                    CloudSaveTracker.trackFail(action, sessionId, null, "删除存档失败: 数据解析异常")
                    callback.onRequestError(-1, "删除存档失败: 数据解析异常")
                }

                logInfo("deleteArchive result: $deleteResultJson")
            } catch (e: Throwable) {
                CloudSaveTracker.trackFail(action, sessionId, null, "删除存档失败: ${e.message}")
                callback.onRequestError(-1, "删除存档失败: ${e.message}")
            }
        }
    }

    /**
     * Iterates a snapshot array, so a callback that registers or unregisters during onResult does
     * not change who is called in this round. The callbacks run on the calling thread; checkLogin
     * calls this from inside a runAsync body.
     */
    fun notifyResult(code: Int) {
        val callbacks = cloudSaveCallbacks.toTypedArray()
        for (callback in callbacks) {
            callback.onResult(code)
        }
    }

}
