package com.taptap.sdk.cloudsave.internal

/**
 * The cloud-save module's own results: 300001 nobody is signed in, 300002 the native side failed
 * to initialize.
 */
interface TapCloudSaveCallback {
    fun onResult(resultCode: Int)
}
