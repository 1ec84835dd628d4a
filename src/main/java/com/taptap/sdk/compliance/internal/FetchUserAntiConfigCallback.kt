/*
 * Finishes identity verification from the user's anti-addiction config. It writes a derived age
 * limit into the shared verify state, sets the heartbeat interval (120 when the config has none)
 * and a new 32-character play-log session id, and then passes or fails the state according to the
 * server's age check. A missing realNameState or ageLimit goes through onFail, which reports code
 * 1200 before failing the callback.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.bean.UserAntiConfig
import com.taptap.sdk.compliance.extensions.getRandomString
import com.taptap.sdk.compliance.model.PlayLogModel
import com.taptap.sdk.compliance.model.TimingModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

/**
 * @suppress
 * 用户信息验证回调
 */
internal class FetchUserAntiConfigCallback(
    private val verifyState: IdentityVerifyState,
    private val callback: TapTapCallback<IdentityVerifyState>,
) : TapTapCallback<UserAntiConfig> {
    override fun onSuccess(result: UserAntiConfig) {
        // A missing realNameState or ageLimit fails the flow like a failed request.
        result.realNameState?.let {
            var ageLimit = it.ageLimit ?: return onFail(TapTapException("user config: no age limit"))
            // A limit of -1 or below is replaced using the adult flag: isAdult true gives 110,
            // while false or null gives 100. For example, ageLimit -1 with isAdult null becomes
            // 100.
            if (ageLimit <= -1) {
                ageLimit = if (it.isAdult == true) 110 else 100
            }

            verifyState.ageLimit = ageLimit

            // 更新心跳间隔
            TimingModel.timingInterval = result.antiAddiction?.policyHeartbeatInterval ?: 2 * 60

            // 重置 sessionId
            PlayLogModel.sessionId = getRandomString(32)

            // A refused or missing age check sends code 1100 and fails the callback directly,
            // without passing through onFail, so no 1200 message is sent.
            if (result.ageCheckResult?.allow != true) {
                TapComplianceInternal.notifyMessageInternal(
                    code = 1100,
                )
                callback.onFail(TapTapException("age check result: not allow"))
            } else {
                callback.onSuccess(verifyState)
            }
        } ?: onFail(TapTapException("user config: no real name state"))
    }

    override fun onFail(exception: TapTapException) {
        TapComplianceInternal.notifyMessageInternal(
            1200,
            mapOf("description" to "网络异常，请稍后重试"),
        )
        callback.onFail(exception)
    }
}
