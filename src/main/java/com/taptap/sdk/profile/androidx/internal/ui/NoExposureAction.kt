package com.taptap.sdk.profile.androidx.internal.ui

import com.taptap.sdk.components.androidx.adapter.core.DefaultViewHolder

/**
 * Fills the (DefaultViewHolder) -> Unit slot with a no-op.
 */
class NoExposureAction: (DefaultViewHolder) -> Unit {
    override fun invoke(holder: DefaultViewHolder) {
        // Nothing to do on exposure for this item.
    }
}
