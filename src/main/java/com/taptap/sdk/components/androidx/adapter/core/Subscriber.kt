/*
 * Defines optional callbacks that mirror an adapter's attach, detach, bind and unbind events, each
 * with an empty default body so implementers override only the events they need.
 */
package com.taptap.sdk.components.androidx.adapter.core

import androidx.recyclerview.widget.RecyclerView

interface Subscriber {
    /**
     * 依赖于adapter.onViewAttachedToWindow 来调用
     */
    fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder, position: Int) {}


    /**
     * 依赖于adapter.onViewDetachedFromWindow 来调用
     */
    fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder, position: Int) {}

    /**
     * 依赖于adapter.onBindViewHolder 来调用
     */
    fun onBindViewHolder(position: Int, payloads: List<Any>) {}

    /**
     * 依赖于adapter.onUnBindViewHolder 来调用
     */
    fun unBindViewHolder(position: Int) {}
}
