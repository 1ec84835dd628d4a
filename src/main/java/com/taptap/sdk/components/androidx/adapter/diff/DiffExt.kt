/*
 * Updates a ListAdapter to a new list by diffing it against the current data, swapping in the new
 * items and notifying only the changed positions.
 */
package com.taptap.sdk.components.androidx.adapter.diff

import androidx.recyclerview.widget.DiffUtil
import com.taptap.sdk.components.androidx.adapter.core.DefaultViewModel
import com.taptap.sdk.components.androidx.adapter.core.ListAdapter
import com.taptap.sdk.components.androidx.adapter.core.SameModel

/**
 * 计算2个list的差异
 */
fun ListAdapter.calculateDiff(newItems: List<DefaultViewModel<out SameModel>>) {
    // Computed synchronously on the calling thread, from dataList as it stands before replaceAll
    // is called.
    val diffResult = DiffUtil.calculateDiff(
        ArrayListAdapterCallBack(
            dataList as? List<DefaultViewModel<out SameModel>>
                ?: throw Exception("please let model implements SameModel"), newItems
        )
    )
    replaceAll(newItems)
    diffResult.dispatchUpdatesTo(this)
}

/**
 * The same diff, called with the adapter as the first argument.
 */
@JvmName("calculateDiffOf")
fun calculateDiff(adapter: ListAdapter, newItems: List<DefaultViewModel<out SameModel>>) =
    adapter.calculateDiff(newItems)
