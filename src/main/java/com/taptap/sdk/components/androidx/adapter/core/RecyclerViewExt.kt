/*
 * Attaches an adapter to a RecyclerView and, when the adapter is lifecycle-aware and the view's
 * context is a LifecycleOwner, ties the adapter to that lifecycle.
 */
package com.taptap.sdk.components.androidx.adapter.core

import android.content.Context
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.Adapter<*>.into(
    recyclerView: RecyclerView,
    manager: RecyclerView.LayoutManager? = null
): RecyclerView.Adapter<*> {
    // Without a given manager, items are laid out as a vertical LinearLayoutManager list.
    recyclerView.layoutManager = manager ?: LinearLayoutManager(recyclerView.context)
    recyclerView.adapter = this
    if (this is LifecycleAdapter) {
        val context: Context = recyclerView.context
        if (context is LifecycleOwner) {
            context.lifecycle.addObserver(this as LifecycleObserver)
        }
    }
    return this
}
