/*
 * Keeps achievement unlock and step-increment reports in a local store until the server accepts
 * them, and tells registered callbacks how each report ended. Public calls run through runAsync:
 * each starts an upload pass over stored records, saves its own record, checks the network and
 * then sends it through unlockAchievementInternal or incrementAchievementInternal. A synchronized
 * in-memory list of storage keys marks records that are being sent, so the same record is not sent
 * twice at once. Server replies come back through callbacks that delete or keep the stored record,
 * release the key and notify listeners through runOnMain. showAchievements opens the achievement
 * page in an external app or, failing that, in a web fragment.
 */
package com.taptap.sdk.achievement.internal

import android.content.Intent
import android.net.Uri
import com.taptap.sdk.achievement.TapAchievementCallback
import com.taptap.sdk.achievement.TapTapAchievementResult
import com.taptap.sdk.achievement.TapTapAchievementType
import com.taptap.sdk.achievement.bean.AchievementResponse
import com.taptap.sdk.achievement.extensions.runAsync
import com.taptap.sdk.achievement.extensions.runOnMain
import com.taptap.sdk.achievement.ui.AchievementToastManager
import com.taptap.sdk.achievement.web.AchievementWebFragment
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.isTapInstalled
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.tapPkgName
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.logError
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.coroutines.Job
import kotlinx.serialization.decodeFromString
import java.util.UUID

/**
 * A single shared instance, so the uploading list and the callback list are the same for every
 * caller in the process.
 */
object TapAchievementInternal {

    /**
     * Resolved on first use only, so ServiceManager must hold an InitializerService before
     * showAchievements is first called, or the cast fails.
     */
    private val initializerService by lazy { ServiceManager.getService(InitializerService::class.java) as InitializerService }
    var isInitialized = false

    var regionType = RegionType.CN

    var clientId = ""
    var clientToken = ""

    var isToastEnable = true

    /**
     * Listeners for every result; entries are added and removed directly, and notifications
     * iterate a copy of this list.
     */
    internal val achievementCallbacks = mutableListOf<TapAchievementCallback>()

    // 成就数据上传中列表
    private val uploadingList = mutableListOf<String>()

    /**
     * 验证本地数据完整性
     * @return 是否通过完整性检查
     */
    @Synchronized
    internal fun checkDataConsistency(): Boolean {
        // A list that holds a key twice fails the check: for ["k1","k1"], size 2 against 1 unique
        // gives false. Any exception also gives false; the result is only logged by the callers
        // shown here.
        return try {
            val uploadingSize = uploadingList.size
            val uploadingUniqueSize = uploadingList.toSet().size

            if (uploadingSize != uploadingUniqueSize) {
                logInfo("Data inconsistency detected: currentSize=$uploadingSize, uniqueSize=$uploadingUniqueSize")
                return false
            }

            // 验证本地存储数据的完整性
            val unlockData = AchievementDataStore.getLocalUnlockData()
            val incrementData = AchievementDataStore.getLocalIncrementData()

            // Gathers every key from both stored JSON objects into one set, so a key found in both
            // counts once.
            val localKeys = mutableSetOf<String>()
            unlockData?.let { json ->
                json.keys()?.forEach { key -> localKeys.add(key) }
            }
            incrementData?.let { json ->
                json.keys()?.forEach { key -> localKeys.add(key) }
            }

            // 验证本地数据和上传列表的一致性
            val intersection = localKeys.intersect(uploadingList.toSet())
            // A key can be stored and claimed at once while its upload is in flight, so an overlap
            // is only logged and the check still passes.
            if (intersection.isNotEmpty()) {
                logInfo("Found keys in both local storage and uploadingList: $intersection")
            }

            logInfo("Data consistency check passed: uploadingSize=$uploadingSize, localSize=${localKeys.size}")
            true
        } catch (e: Exception) {
            logError("checkDataConsistency failed: error=${e.message}", e)
            false
        }
    }

    /**
     * 尝试添加 key 到上传列表
     * @param key 上报唯一标记
     * @return 是否成功添加（不存在返回 true，已存在返回 false）
     */
    @Synchronized
    private fun addToUploadingList(key: String): Boolean {
        // Acts as a claim: only the first caller for a key gets true. With the list ["a"], adding
        // "a" returns false and leaves the list unchanged, while adding "b" returns true and the
        // list becomes ["a","b"].
        return try {
            if (!uploadingList.contains(key)) {
                uploadingList.add(key)
                val success = uploadingList.contains(key)
                if (success) {
                    logInfo("Successfully added to uploadingList: key=$key")
                    true
                } else {
                    logInfo("Failed to add to uploadingList: key=$key")
                    false
                }
            } else {
                logInfo("Key already exists in uploadingList: key=$key")
                false
            }
        } catch (e: Exception) {
            logError("addToUploadingList failed: key=$key, error=${e.message}", e)
            // If adding throws, the key is removed again so a failed claim leaves nothing behind
            // that would block later passes.
            try {
                uploadingList.remove(key)
            } catch (cleanupError: Exception) {
                logError("Cleanup failed: key=$key, error=${cleanupError.message}", cleanupError)
            }
            false
        }
    }

    /**
     * 尝试从上传列表移除 key
     * @param key 上报唯一标记
     * @return 是否成功移除（存在并移除成功返回 true，不存在返回 false）
     */
    @Synchronized
    private fun removeFromUploadingList(key: String): Boolean {
        // Releases a claim; List.remove drops only the first match and returns false when the key
        // was not there, which is logged and otherwise ignored.
        return try {
            val success = uploadingList.remove(key)
            if (success) {
                logInfo("Successfully removed from uploadingList: key=$key")
            } else {
                logInfo("Key not found in uploadingList: key=$key")
            }
            success
        } catch (e: Exception) {
            logError("removeFromUploadingList failed: key=$key, error=${e.message}", e)
            false
        }
    }

    /**
     * 检查 key 是否在上传列表中
     * @param key 上报唯一标记
     * @return 是否在列表中
     */
    @Synchronized
    private fun isInUploadingList(key: String): Boolean {
        // Read under the same lock as add and remove, so a pass sees a consistent list; an error
        // counts as not uploading.
        return try {
            uploadingList.contains(key)
        } catch (e: Exception) {
            logError("isInUploadingList failed: key=$key, error=${e.message}", e)
            false
        }
    }

    /**
     * An empty key means nothing is claimed or deleted from storage; a non-empty key must name the
     * stored unlock record, and the method returns early when another upload already holds it.
     */
    internal suspend fun unlockAchievementInternal(
        achievementId: String,
        key: String = ""
    ) {

        if (key.isNotEmpty() && !addToUploadingList(key)) {
            logInfo("Skip uploading, key already in uploadingList: $key")
            return
        }

        // A fresh id per request ties the start, success and fail tracker events of this one call
        // together.
        val trackingId = generateSessionId()
        AchievementTracker.trackStart("unlock", trackingId, achievementId)

        // The result arrives in the callback below, after this method has returned; the claim
        // taken above is only released in that callback.
        TapAchievementApi.unlockAchievement(achievementId, object : TapTapCallback<AchievementResponse> {
            override fun onSuccess(result: AchievementResponse) {
                logInfo("unlockAchievement success, result=$result")
                AchievementTracker.trackSuccess("unlock", trackingId, achievementId)
                // Success is reported with action 1, so listeners and the toast are triggered only
                // when the reply marks the achievement or the platinum achievement as newly
                // unlocked.
                notifyAchievementSuccess(70001, 1, result)

                // Only success and ServerError delete the stored unlock record. A ParseDataError
                // or any other failure keeps it for a later pass and only releases the claim.
                // The record goes before the claim, so a retry pass never finds it unclaimed.
                if (key.isNotEmpty()) {
                    logInfo("remove unlock data: sessionId=$key")
                    AchievementDataStore.removeUnlockData(key)
                    removeFromUploadingList(key)
                }
            }

            // Only a ServerError deletes the stored record here; other errors keep it on disk, so
            // a later tryUploadLocalData pass will send it again.
            override fun onFail(exception: TapTapException) {
                logError("unlockAchievement fail, cause=${exception.message}", exception)
                if (exception is TapHttpException.ServerError) {
                    AchievementTracker.trackFail(
                        "unlock",
                        trackingId,
                        achievementId,
                        exception.error.code,
                        exception.error.msg
                    )
                    if (key.isNotEmpty()) {
                        logInfo("remove unlock data: sessionId=$key")
                        AchievementDataStore.removeUnlockData(key)
                        removeFromUploadingList(key)
                    }
                    // The code is chosen from the server's error string: "access_denied" gives
                    // 80010, any other value or null gives 80020, and a null string is reported as
                    // an empty message.
                    val errorCode = if (exception.error.error == "access_denied") {
                        80010
                    } else {
                        80020
                    }
                    notifyAchievementError(achievementId, errorCode, exception.error.error ?: "")
                } else if (exception is TapHttpException.ParseDataError) {
                    AchievementTracker.trackFail(
                        "unlock",
                        trackingId,
                        achievementId,
                        exception.httpCode,
                        exception.message
                    )
                    // A parse error and any other exception both report 80100 with the exception
                    // message; only the parse error also records a tracker failure with its HTTP
                    // code.
                    notifyAchievementError(achievementId, 80100, "Unknown error: ${exception.message}")
                } else {
                    notifyAchievementError(achievementId, 80100, "Unknown error: ${exception.message}")
                }
                // The ServerError branch has already released the key, so this releases it for
                // every other failure and keeps the claim list free of finished requests.
                if (exception !is TapHttpException.ServerError && key.isNotEmpty()) removeFromUploadingList(key)
            }
        })
    }

    /**
     * Works like unlockAchievementInternal, but the key is a random id that names one stored
     * increment record, so each call to incrementSteps is kept and sent on its own.
     */
    internal suspend fun incrementAchievementInternal(
        achievementId : String,
        steps: Int,
        key: String = ""
    ) {

        if (key.isNotEmpty() && !addToUploadingList(key)) {
            logInfo("Skip uploading, key already in uploadingList: $key")
            return
        }

        val trackingId = generateSessionId()
        AchievementTracker.trackStart("increment", trackingId, achievementId)
        TapAchievementApi.incrementSteps(achievementId, steps, object : TapTapCallback<AchievementResponse> {
            override fun onSuccess(result: AchievementResponse) {
                logInfo("incrementSteps success: result=$result, sessionId=$key")
                AchievementTracker.trackSuccess("increment", trackingId, achievementId)
                // Action 2 always notifies listeners with the current step count, even when
                // nothing was unlocked.
                notifyAchievementSuccess(70002, 2, result)

                // When the increment completes the achievement, a second notification with action
                // 1 follows, which shows the toast and reports 70001. So one reply can give a
                // listener two calls: first 70002, then 70001.
                if (result.achievement.newlyUnlocked) {
                    notifyAchievementSuccess(70001, 1, result)
                }

                if (key.isNotEmpty()) {
                    logInfo("remove increment data: sessionId=$key")
                    AchievementDataStore.removeIncrementData(key)
                    removeFromUploadingList(key)
                }
            }

            // Same error rules as for unlock: a ServerError deletes the stored increment record,
            // while any other failure keeps it for a later upload pass.
            override fun onFail(exception: TapTapException) {
                logError("incrementSteps fail, cause=${exception.message}", exception)
                if (exception is TapHttpException.ServerError) {
                    AchievementTracker.trackFail(
                        "increment",
                        trackingId,
                        achievementId,
                        exception.error.code,
                        exception.error.msg
                    )
                    // Same rule as unlock: only success or ServerError removes the stored
                    // increment record.
                    if (key.isNotEmpty()) {
                        logInfo("remove increment data: sessionId=$key")
                        AchievementDataStore.removeIncrementData(key)
                        removeFromUploadingList(key)
                    }
                    val errorCode = if (exception.error.error == "access_denied") {
                        80010
                    } else {
                        80020
                    }
                    notifyAchievementError(achievementId, errorCode, exception.error.error ?: "")
                } else if (exception is TapHttpException.ParseDataError) {
                    AchievementTracker.trackFail(
                        "increment",
                        trackingId,
                        achievementId,
                        exception.httpCode,
                        exception.message
                    )
                    notifyAchievementError(achievementId, 80100, "Unknown error: ${exception.message}")
                } else {
                    notifyAchievementError(
                        achievementId,
                        80100,
                        "Unknown error: ${exception.message}"
                    )
                }
                if (exception !is TapHttpException.ServerError && key.isNotEmpty()) removeFromUploadingList(key)
            }

        })
    }

    /**
     * Duplicates are ignored, so a listener registered twice is still called only once per event.
     */
    fun registerAchievementCallback(callback: TapAchievementCallback) {
        if (!achievementCallbacks.contains(callback)) {
            achievementCallbacks.add(callback)
        }
    }

    fun unregisterAchievementCallback(callback: TapAchievementCallback) {
        achievementCallbacks.remove(callback)
    }

    /**
     * Every failure path, including the offline case, reaches listeners through here with the
     * achievement id, a numeric code and a message.
     */
    fun notifyAchievementError(
        achievementId: String = "",
        errorCode: Int,
        errorMsg: String = ""
    ) = runOnMain {
        // Iterating a copy lets a callback unregister itself without a
        // ConcurrentModificationException. Like notifyAchievementSuccess, this runs on the main thread.
        achievementCallbacks.toTypedArray().forEach { it.onAchievementFailure(achievementId, errorCode, errorMsg) }
    }

    /**
     * action 0 sends only the result code with no achievement details; action 1 is an unlock and
     * action 2 an increment, and both need a non-null response.
     */
    internal fun notifyAchievementSuccess(
        resultCode: Int,
        action: Int = 0,
        result: AchievementResponse? = null
    ) = runOnMain {
        if (action == 0) {
            achievementCallbacks.toTypedArray().forEach { it.onAchievementSuccess(resultCode) }
            return@runOnMain
        }

        // A non-zero action without a response has nothing to report, so it returns without
        // calling anyone.
        if (result == null) {
            return@runOnMain
        }

        val achId = result.achievement.id
        // Action 2 reports once and returns before the toast code. Action 1 falls through only
        // when at least one of the two achievements is newly unlocked, and any other non-zero
        // action falls through without this check.
        when (action) {
            // 自增成就数据上报
            2 ->  {
                achievementCallbacks.toTypedArray().forEach {
                    it.onAchievementSuccess(
                        resultCode,
                        TapTapAchievementResult(
                            achId,
                            result.achievement.name,
                            TapTapAchievementType.NORMAL,
                            result.achievement.currentSteps
                        )
                    )
                }
                return@runOnMain
            }

            // 解锁成就
            1 -> {
                // achievement 为普通成就，platinumAchievement 为白金成就
                // 两个都未新解锁时才跳过，其中之一新解锁时都需要触发回调
                if (result.platinumAchievement?.newlyUnlocked != true
                    && result.achievement.newlyUnlocked != true) return@runOnMain
            }
        }

        // 弹出成就解锁提示
        if (result.achievement.newlyUnlocked) {
            // With a normal achievement not newly unlocked but a newly unlocked platinum one, this
            // block is skipped, and only the platinum toast and a PLATINUM callback below fire.
            AchievementToastManager.showToast(result.achievement)
            achievementCallbacks.toTypedArray().forEach {
                it.onAchievementSuccess(
                    resultCode,
                    TapTapAchievementResult(
                        achId,
                        result.achievement.name,
                        TapTapAchievementType.NORMAL,
                        result.achievement.currentSteps
                    )
                )
            }
        }

        // 弹出白金成就解锁提示
        result.platinumAchievement?.let {
            // A platinum unlock gets its own toast and its own callback, so a reply that unlocks
            // both gives each listener two calls with the same result code.
            if (it.newlyUnlocked) {
                AchievementToastManager.showToast(it)
                achievementCallbacks.toTypedArray().forEach { callback ->
                    callback.onAchievementSuccess(
                        resultCode,
                        TapTapAchievementResult(
                            it.id,
                            it.name,
                            TapTapAchievementType.PLATINUM,
                            it.currentSteps
                        )
                    )
                }
            }
        }
    }

    /**
     * A null id returns before any work, with no callback and no upload pass.
     */
    fun unlockAchievement(achievementId: String?) = runAsync {
        logInfo("invoke unlockAchievement")

        if (achievementId == null) {
            return@runAsync
        }

        if (!checkActionValid(achievementId)) {
            return@runAsync
        }

        // Starts the upload of older stored records first; it is started through runAsync and may
        // still be running while this call continues.
        tryUploadLocalData()

        // 解锁数据以成就 ID 作为本地存储的 key
        AchievementDataStore.saveUnlockData(achievementId, achievementId)

        // The record is saved before this check, so an offline unlock is not lost: it stays stored
        // and is sent by a later upload pass.
        if (!isNetworkAvailable()) {
            logInfo("checkActionValid fail, network not available")
            notifyAchievementError(
                achievementId,
                80030,
                "The network is currently unavailable"
            )
            return@runAsync
        }
        // The achievement id is also the storage key, so repeated unlocks of one achievement share
        // one stored record and one claim.
        unlockAchievementInternal(achievementId, achievementId)
    }

    /**
     * steps defaults to 0; the value is stored and sent as given.
     */
    fun incrementSteps(achievementId: String, steps: Int = 0) = runAsync {
        logInfo("invoke incrementSteps")

        if (!checkActionValid(achievementId)) {
            return@runAsync
        }

        // 获取唯一标记 key
        val key = UUID.randomUUID().toString()

        // 尝试清空本地存储
        tryUploadLocalData()
        // A random key per call keeps two increments of the same achievement as separate records,
        // so neither overwrites the other.
        logInfo("save increment data: key=$key, achievementId=$achievementId, steps=$steps")
        // 保存成就进度到本地
        AchievementDataStore.saveIncrementData(
            achievementId,
            steps,
            key
        )

        // As with unlock, the record is already stored, so being offline only delays the report
        // until a later upload pass.
        if (!isNetworkAvailable()) {
            logInfo("checkActionValid fail, network not available")
            notifyAchievementError(
                achievementId,
                80030,
                "The network is currently unavailable"
            )
            return@runAsync
        }
        incrementAchievementInternal(achievementId, steps, key)
    }


    /**
     * Runs on the calling thread, unlike the report methods, and needs a Context that can start
     * activities.
     */
    fun showAchievements() {
        logInfo("invoke showAchievements")

        if (!checkActionValid()) {
            return
        }

        val sessionId = generateSessionId()
        AchievementTracker.trackStart("showAchievements", sessionId)

        // When the external app is installed, its page is opened through a URL from the
        // initializer service and an intent limited to that app's package; FLAG_ACTIVITY_NEW_TASK
        // is needed because the application context is not an activity.
        if (isTapInstalled()) {
            val url = initializerService.getAchievementUrl("uri")
            val intent = Intent()
            intent.data = Uri.parse(url)
            intent.setPackage(tapPkgName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            TapTapKit.getContext().startActivity(intent)
            AchievementTracker.trackSuccess("showAchievements", sessionId)

        } else {

            // Without the app, the web page needs a foreground activity to host the fragment; with
            // none, the user sees a toast and the tracker records failure code -1.
            val activity = TapActivityLifecycleTracker.getTopActivity()
            if (activity == null) {
                // 不支持直接打开成就页面
                showToast("未安装TapTap客户端")
                AchievementTracker.trackFail(
                    "showAchievements", sessionId,
                    errorCode = -1, error = "未找到top activity")
                return
            }

            AchievementTracker.trackSuccess("showAchievements", sessionId)

            // Success is tracked before the fragment is shown, so a failure during show is not
            // recorded as a tracker failure.
            AchievementWebFragment().show(activity.fragmentManager, "achv_page")
        }
    }

    /**
     * Sends every stored unlock record first, then every stored increment record. Keys that are
     * already claimed are skipped, and records that are empty or cannot be decoded are left in
     * storage untouched.
     */
    fun tryUploadLocalData() = runAsync {
        // 数据一致性检查
        checkDataConsistency()

        // 上传本地解锁数据
        AchievementDataStore.getLocalUnlockData()?.let { data ->
            data.keys()?.forEach { key ->
                val isUploading = isInUploadingList(key)

                if (!isUploading) {
                    // Each stored value is a JSON string decoded into AchievementLocalData; a
                    // decode error is logged and that record is skipped.
                    val eventData = data.getString(key)?.let {
                        if (it.isNotEmpty()) {
                            try {
                                TapJson.json.decodeFromString<AchievementLocalData>(it)
                            } catch (e: Exception) {
                                TapLogger.loge("TapJson", null, e)
                                null
                            }

                        } else null
                    }
                    if (eventData != null) {
                        logInfo("try upload unlock: key=$key, achievementId=${eventData.achievementId}")
                        // Passing the stored key lets the reply delete exactly this record and
                        // release its claim.
                        unlockAchievementInternal(eventData.achievementId, key)
                    }
                }
            }
        }

        // 上传本地计数数据
        AchievementDataStore.getLocalIncrementData()?.let { data ->
            data.keys()?.forEach { key ->
                val isUploading = isInUploadingList(key)

                // The same skip rule as for unlock records applies, so a record whose upload was
                // started by incrementSteps is not sent a second time.
                if (!isUploading) {
                    val eventData = data.getString(key)?.let {
                        if (it.isNotEmpty()) {
                            try {
                                TapJson.json.decodeFromString<AchievementLocalData>(it)
                            } catch (e: Exception) {
                                TapLogger.loge("TapJson", null, e)
                                null
                            }
                        } else null
                    }
                    if (eventData != null) {
                        logInfo("try upload increment: key=$key, achievementId=${eventData.achievementId}, steps=${eventData.steps}")
                        // The stored step count is sent again as recorded, so a record that the
                        // server never confirmed is sent with its original value.
                        incrementAchievementInternal(eventData.achievementId, eventData.steps, key)
                    }
                }
            }
        }

        // 数据一致性检查
        checkDataConsistency()
    }
}
