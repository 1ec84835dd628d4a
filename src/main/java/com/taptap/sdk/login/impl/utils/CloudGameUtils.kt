/*
 * Detects a cloud gaming environment by trying to bind a fixed service intent and releasing the
 * binding at once.
 */
package com.taptap.sdk.login.impl.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

object CloudGameUtils {

    // Running in cloud gaming when the cloud daemon service can be bound.
    fun isCloudGame(activity: Activity): Boolean = Intent("com.cloud.taptap.gaming.daemon").apply {
        setPackage("com.cloud.taptap.gaming")
    }.let {
        // Callbacks stay empty because only the result of bindService matters.
        object : ServiceConnection {

            override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            }

            override fun onServiceDisconnected(className: ComponentName?) {

            }
        }.let { conn ->
            when (activity.bindService(it, conn, Context.BIND_AUTO_CREATE)) {
                true -> {
                    // Unbinding right after a successful bind keeps the check from holding the
                    // connection open.
                    activity.unbindService(conn)
                    true
                }

                else -> {
                    // No matching service, or a refused bind, yields false.
                    false
                }
            }
        }
    }

}
