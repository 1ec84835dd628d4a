package com.taptap.sdk.components.androidx.adapter.core

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * 类型信息
 *
 * [VH] 当前数据想要使用的 ViewHolder 是那一个
 * [M] 用来描述当前数据的 model 是那一个
 */
interface ViewModel<M : Any, VH : RecyclerView.ViewHolder> : ViewHolderFactory<VH> {
    /**
     * For a holder, getModel returns this value from the ViewModel in the adapter_item tag.
     */
    var model: M


    /**
     * 是不是第一次出现在屏幕上
     */
    var isFirstShown: Boolean

    /**
     * 对应的类型
     */
    @get:LayoutRes
    val layoutRes: Int

    /**
     * 绑定 [viewHolder]
     */
    fun bindVH(viewHolder: VH, payloads: List<Any>) {}

    /**
     * 反绑定 [viewHolder] 当 [viewHolder] 被回收到 RecyclerPool
     */
    fun unBindVH(viewHolder: VH) {}


    /**
     * 对应的 ViewType，默认使用当前的 [layoutRes]，设置的值会被忽略
     */
    var itemViewType: Int
        get() = layoutRes
        set(value) {}
}
