package com.taptap.sdk.components.androidx.recyclerview

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter

object RecyclerViewExtension {

    /**
     * The default LinearLayoutManager gives a vertical list.
     */
    fun bind(view: RecyclerView, layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(view.context)): MultiTypeAdapter {
        val adapter = MultiTypeAdapter()
        view.layoutManager = layoutManager
        view.adapter = adapter
        return adapter
    }

    /**
     * Does nothing unless the adapter is a MultiTypeAdapter, such as one from bind. Every row is redrawn;
     * there is no diffing.
     */
    fun update(view: RecyclerView, newItems: List<Any>) {
        val adapter = view.adapter
        if (adapter is MultiTypeAdapter) {
            adapter.items = newItems
            adapter.notifyDataSetChanged()
        }
    }
}
