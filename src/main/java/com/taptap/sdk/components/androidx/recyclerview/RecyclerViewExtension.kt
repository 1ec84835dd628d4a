package com.taptap.sdk.components.androidx.recyclerview

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.i_2

object RecyclerViewExtension {

    /**
     * The default LinearLayoutManager gives a vertical list.
     */
    fun bind(view: RecyclerView, layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(view.context)): i_2 {
        val adapter = i_2()
        view.layoutManager = layoutManager
        view.adapter = adapter
        return adapter
    }

    /**
     * Does nothing unless the adapter is an i_2, such as one from bind. Every row is redrawn;
     * there is no diffing.
     */
    fun update(view: RecyclerView, newItems: List<Any>) {
        val adapter = view.adapter
        if (adapter is i_2) {
            adapter.setItems(newItems)
            adapter.notifyDataSetChanged()
        }
    }
}
