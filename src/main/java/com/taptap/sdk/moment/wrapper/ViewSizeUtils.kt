/*
 * Sizes a view along one axis from the longer screen side: 60% of it plus 84dp, while the other
 * axis fills the parent.
 */
package com.taptap.sdk.moment.wrapper

import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT

import com.taptap.sdk.kit.internal.utils.DeviceUtils
import com.taptap.sdk.kit.internal.utils.getDip
import com.taptap.sdk.moment.model.Orientation

object ViewSizeUtils {
  @JvmStatic
  fun update(view: View?, orientation: Orientation) {
    if (view == null) {
      return
    }
    val sizes = DeviceUtils.getDeviceSize(view.context)
    // For example, a 1080x2400 screen gives 2400, so the sized axis is 1440 px plus getDip(84).
    val screenFact = sizes[0].coerceAtLeast(sizes[1])
    // A non-positive size leaves the view unchanged.
    if (screenFact <= 0) return
    val layoutParams = view.layoutParams
    when (orientation) {
      Orientation.LANDSCAPE -> {
        // 横屏宽度为：0.6 * 宽高中较长的一边。
        layoutParams.width = (screenFact * 0.6).toInt() + getDip(84f)
        layoutParams.height = MATCH_PARENT
      }

      Orientation.PORTRAIT -> {
        layoutParams.width = MATCH_PARENT
        // 竖屏高度为：0.6 * 宽高中较长的一边。
        layoutParams.height = (screenFact * 0.6).toInt() + getDip(84f)
      }

      else -> return
    }
    // Setting the layoutParams back makes the view apply the new size; this line is reached only
    // for LANDSCAPE and PORTRAIT.
    view.layoutParams = layoutParams
  }
}
