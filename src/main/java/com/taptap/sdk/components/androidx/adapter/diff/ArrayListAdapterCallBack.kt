/*
 * Adapts two lists of view models to DiffUtil by passing each comparison to the items' SameModel
 * methods.
 */
package com.taptap.sdk.components.androidx.adapter.diff

import androidx.recyclerview.widget.DiffUtil
import com.taptap.sdk.components.androidx.adapter.core.DefaultViewModel
import com.taptap.sdk.components.androidx.adapter.core.SameModel

class ArrayListAdapterCallBack<VM : DefaultViewModel<out SameModel>>(
    private val oldItems: List<VM>, private val newItems: List<VM>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldItems.size
    }

    override fun getNewListSize(): Int {
        return newItems.size
    }

    /**
     * Because of == true, a null model on the old side counts as a different item, so DiffUtil
     * treats it as a remove plus an insert.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition].model
            ?.isSameModelAs(newItems[newItemPosition].model as SameModel) == true
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition].model
            ?.isContentTheSameAs(newItems[newItemPosition].model as SameModel) == true
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        // When the model gives no payload, falls back to DiffUtil.Callback's default, so the
        // change is dispatched without a payload.
        return oldItems[oldItemPosition].model
            ?.getChangePayload(newItems[newItemPosition].model as SameModel) ?: return super.getChangePayload(
            oldItemPosition, newItemPosition
        )
    }
}
