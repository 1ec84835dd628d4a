/*
 * Receiver form of showToast, so a nullable string can call .showToast().
 */
package com.taptap.sdk.kit.internal.extensions

fun String?.showToast() = showToast(this)
