/*
 * Keeps pending achievement increment and unlock records for the signed-in user in key-value
 * storage, under a storage name derived from the open id. Each kind is one JSON object that maps a
 * session id to a serialized AchievementLocalData string. Saves and removals read that object,
 * change one session entry and write the whole object back, locked on the store so these updates
 * do not interleave. The getters hand the object to callers for upload. Without a current account
 * or open id, every method does nothing or returns null.
 */
package com.taptap.sdk.achievement.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.utils.CommonUtils
import com.taptap.sdk.kit.internal.utils.KVUtil
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.serialization.encodeToString
import org.json.JSONObject

// Storage name per user: MD5 of the open id followed by "_", empty for an empty id
fun getSPName(userId: String): String {
    return StringBuilder().apply {
        if (userId.isNotEmpty()) {
            append(CommonUtils.getMD5(userId.toByteArray(Charsets.UTF_8)))
            append("_")
        }
    }.toString()
}

internal object AchievementDataStore {
    /**
     * Looked up on first use, so the login service must already be registered; the cast throws if
     * the service manager returns null or another type.
     */
    private val loginService: LoginService by lazy {
        ServiceManager.getService(LoginService::class.java) as LoginService
    }

    private const val SP_KEY_INCREMENT = "achv_increment"
    private const val SP_KEY_UNLOCK = "achv_unlock"

    /**
     * Null when there is no user, no open id or nothing stored; otherwise the session-id map,
     * where JSONObject throws JSONException if the stored text is not a JSON object.
     */
    fun getLocalIncrementData(): JSONObject? {
        return loginService.getCurrentTapAccount()?.openId?.let {
            KVUtil.getString(SP_KEY_INCREMENT, getSPName(it))?.let { data ->
                JSONObject(data)
            }
        }
    }

    fun getLocalUnlockData(): JSONObject? {
        return loginService.getCurrentTapAccount()?.openId?.let {
            KVUtil.getString(SP_KEY_UNLOCK, getSPName(it))?.let { data ->
                JSONObject(data)
            }
        }
    }


    /**
     * Writes nothing when no data is stored; an absent session id leaves the object unchanged, but
     * it is still written back.
     */
    @Synchronized
    fun removeIncrementData(sessionId: String) {
        loginService.getCurrentTapAccount()?.openId?.let {
            KVUtil.getString(SP_KEY_INCREMENT, getSPName(it))?.let { data ->
                val json = JSONObject(data)
                json.remove(sessionId)
                KVUtil.putString(
                    SP_KEY_INCREMENT, json.toString(), getSPName(it)
                )
            }
        }
    }

    @Synchronized
    fun removeUnlockData(sessionId: String) {
        loginService.getCurrentTapAccount()?.openId?.let {
            KVUtil.getString(SP_KEY_UNLOCK, getSPName(it))?.let { data ->
                val json = JSONObject(data)
                json.remove(sessionId)
                KVUtil.putString(
                    SP_KEY_UNLOCK, json.toString(), getSPName(it)
                )
            }
        }
    }

    /**
     * Saving a1 with 3 steps under s1 over {s0: ...} stores {s0: ..., s1: encoded a1 record}; a
     * second save under s1 replaces that entry rather than adding steps.
     */
    @Synchronized
    fun saveIncrementData(achievementId: String, steps: Int, sessionId: String) {
        loginService.getCurrentTapAccount()?.openId?.let {
            val localDataJson: JSONObject =
                KVUtil.getString(SP_KEY_INCREMENT, getSPName(it))?.let { data ->
                    JSONObject(data)
                } ?: JSONObject()
            val localData = AchievementLocalData(
                achievementId = achievementId,
                achievementType = -1,
                steps = steps,
                timestamp = System.currentTimeMillis(),
                sessionId = sessionId
            )
            // A failed encoding is only logged, and the session still gets an entry holding the
            // fixed error text.
            val encoded = try {
                TapJson.json.encodeToString(localData)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
            localDataJson.put(
                sessionId, encoded ?: "json convert error"
            )
            KVUtil.putString(
                SP_KEY_INCREMENT, localDataJson.toString(), getSPName(it)
            )
        }
    }

    /**
     * Unlock records carry steps -1 and go under the separate unlock key.
     */
    @Synchronized
    fun saveUnlockData(achievementId: String, sessionId: String) {
        loginService.getCurrentTapAccount()?.openId?.let {
            val localDataJson: JSONObject =
                KVUtil.getString(SP_KEY_UNLOCK, getSPName(it))?.let { data ->
                    JSONObject(data)
                } ?: JSONObject()
            val localData = AchievementLocalData(
                achievementId = achievementId,
                achievementType = -1,
                steps = -1,
                timestamp = System.currentTimeMillis(),
                sessionId = sessionId
            )
            val encoded = try {
                TapJson.json.encodeToString(localData)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
            localDataJson.put(
                sessionId, encoded ?: "json convert error"
            )
            KVUtil.putString(
                SP_KEY_UNLOCK, localDataJson.toString(), getSPName(it)
            )
        }
    }
}
