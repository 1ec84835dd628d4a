package com.taptap.sdk.components.androidx.adapter.core

import androidx.annotation.LayoutRes
import com.taptap.sdk.kit.internal.callback.ExposureCallback

/**
 * A row drawn from [layoutRes]; [callback] is told of the first exposure together with the
 * onExposure blocks.
 */
class LayoutViewModel<M : Any>(
    @LayoutRes override val layoutRes: Int,
    private val callback: ExposureCallback? = null
) : DefaultViewModel<M>() {
    override fun expose(holder: DefaultViewHolder) {
        super.expose(holder)
        callback?.onExposure()
    }
}
