/*
 * Stroke of the target GradientDrawable: width, colour, and dash width and gap.
 */
package com.taptap.sdk.components.androidx.kdrawable.stroke

import android.graphics.drawable.GradientDrawable

interface KStroke {
    val target: GradientDrawable

    var width: Int

    var color: Int

    var dashWidth: Float

    var dashGap: Float
}
