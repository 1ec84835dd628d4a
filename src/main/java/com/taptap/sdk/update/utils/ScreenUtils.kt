/*
 * Screen size in pixels, read from the context's current display metrics.
 */
package com.taptap.sdk.update.utils

import android.content.Context

fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels

fun Context.getScreenHeight(): Int = resources.displayMetrics.heightPixels
