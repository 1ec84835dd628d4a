/*
 * Exposes the kit's two density conversions as static methods that Java can call.
 */
package com.taptap.sdk.base.utils.ui

import com.taptap.sdk.kit.internal.utils.getDip as dip
import com.taptap.sdk.kit.internal.utils.getDp as dp

object TapDensityUtils {
    @JvmStatic
    fun getDip(dp: Int): Int = dip(dp)

    @JvmStatic
    fun getDp(value: Int): Float = value.dp()
}
