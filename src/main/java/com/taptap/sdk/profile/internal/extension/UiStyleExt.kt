/*
 * Returns uiStyle afresh on each call, following the current orientation option.
 */
package com.taptap.sdk.profile.internal.extension

fun getUiStyle(): String = uiStyle
