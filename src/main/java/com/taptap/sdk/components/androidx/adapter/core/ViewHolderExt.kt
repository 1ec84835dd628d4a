/*
 * Reads objects kept as tags on a ViewHolder's itemView: its view model, adapter and RecyclerView,
 * each under its own id.
 */
package com.taptap.sdk.components.androidx.adapter.core

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.components.androidx.R

inline fun <reified VM : ViewModel<*, *>> RecyclerView.ViewHolder.getViewModel(): VM {
    return itemView.getTag(R.id.adapter_item) as VM
}

inline fun <reified Adapter> RecyclerView.ViewHolder.getAdapter(): Adapter {
    return itemView.getTag(R.id.adapter) as Adapter
}

fun <M> RecyclerView.ViewHolder.getModel(): M? {
    // Null when no view model tag is set; the cast to M is unchecked, so a wrong M fails later,
    // where the value is used.
    return (itemView.getTag(R.id.adapter_item) as? ViewModel<*, *>)?.model as M?
}

fun RecyclerView.ViewHolder.getRecyclerView(): RecyclerView? {
    return itemView.getTag(R.id.adapter_recyclerView) as? RecyclerView
}

/**
 * 提供一个获取 View 的方法
 */
inline fun <reified T : View> RecyclerView.ViewHolder.getView(@IdRes id: Int): T {
    return itemView.findViewById<View>(id) as T
}
