package com.taptap.sdk.login

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.login.impl.TapLoginInternal
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask

/** Restores the account signed in on the last run and has requests signed with its token. */
@Initialize
internal class LoginInitializeTask : InitializeTask {

    override fun execute(context: Context, options: TapTapSdkOptions) {
        TapLoginInternal.init()
    }
}
