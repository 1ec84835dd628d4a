package com.taptap.sdk.components.androidx.adapter.core

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holder whose bind blocks, added once when the holder is created, run on every bind.
 */
class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val bindBlocks = mutableListOf<DefaultViewHolder.(List<Any>) -> Unit>()

    fun onBindViewHolder(block: DefaultViewHolder.(List<Any>) -> Unit) {
        bindBlocks += block
    }

    internal fun bind(payloads: List<Any>) {
        bindBlocks.forEach { it(payloads) }
    }
}
