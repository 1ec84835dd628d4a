/*
 * Base exception of the SDK; TapHttpException and its failures extend it.
 */
package com.taptap.sdk.kit.internal.exception

open class TapTapException(message: String?) : Exception(message)
