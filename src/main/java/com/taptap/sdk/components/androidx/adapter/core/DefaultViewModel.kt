package com.taptap.sdk.components.androidx.adapter.core

import android.view.View

/**
 * A row of [ListAdapter]. The onCreateViewHolder blocks run once per holder this model creates;
 * the onExposure blocks run when the row is first attached.
 */
abstract class DefaultViewModel<M : Any> : ViewModel<M, DefaultViewHolder> {
    override lateinit var model: M

    override var isFirstShown: Boolean = true

    private val createBlocks = mutableListOf<DefaultViewHolder.() -> Unit>()
    private val exposureBlocks = mutableListOf<DefaultViewHolder.() -> Unit>()

    @JvmName("assignModel")
    fun setModel(model: M) {
        this.model = model
    }

    fun onCreateViewHolder(block: DefaultViewHolder.() -> Unit) {
        createBlocks += block
    }

    fun onExposure(block: DefaultViewHolder.() -> Unit) {
        exposureBlocks += block
    }

    override fun createViewHolder(itemView: View): DefaultViewHolder =
        DefaultViewHolder(itemView).apply { createBlocks.forEach { it() } }

    internal open fun expose(holder: DefaultViewHolder) {
        exposureBlocks.forEach { holder.it() }
    }
}
