package com.taptap.sdk.components.androidx.adapter.core

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Builds the holder for an item view that the adapter has inflated from the view model's layout.
 */
interface ViewHolderFactory<VH : RecyclerView.ViewHolder> {
    fun createViewHolder(itemView: View): VH
}
