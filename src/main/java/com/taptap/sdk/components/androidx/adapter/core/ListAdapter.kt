package com.taptap.sdk.components.androidx.adapter.core

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.components.androidx.R

/**
 * Adapter over view-model rows: the view type is the row's layout, and before the bind blocks run
 * the item view carries the row ([R.id.adapter_item]), the adapter and the RecyclerView as tags.
 */
class ListAdapter : RecyclerView.Adapter<DefaultViewHolder>(), LifecycleAdapter {
    val dataList: MutableList<DefaultViewModel<*>> = mutableListOf()
    private var recyclerView: RecyclerView? = null

    /**
     * Swaps the rows without notifying; calculateDiff dispatches the changes.
     */
    fun replaceAll(items: List<DefaultViewModel<*>>) {
        dataList.clear()
        dataList.addAll(items)
    }

    override fun getItemCount(): Int = dataList.size

    override fun getItemViewType(position: Int): Int = dataList[position].itemViewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        val viewModel = dataList.first { it.itemViewType == viewType }
        val itemView = LayoutInflater.from(parent.context).inflate(viewModel.layoutRes, parent, false)
        return viewModel.createViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        onBindViewHolder(holder, position, mutableListOf())
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int, payloads: MutableList<Any>) {
        val viewModel = dataList[position]
        holder.itemView.setTag(R.id.adapter_item, viewModel)
        holder.itemView.setTag(R.id.adapter, this)
        holder.itemView.setTag(R.id.adapter_recyclerView, recyclerView)
        holder.bind(payloads)
        viewModel.bindVH(holder, payloads)
        (viewModel as? Subscriber)?.onBindViewHolder(position, payloads)
    }

    override fun onViewRecycled(holder: DefaultViewHolder) {
        val viewModel = holder.itemView.getTag(R.id.adapter_item) as? DefaultViewModel<*> ?: return
        viewModel.unBindVH(holder)
        (viewModel as? Subscriber)?.unBindViewHolder(holder.bindingAdapterPosition)
    }

    override fun onViewAttachedToWindow(holder: DefaultViewHolder) {
        val viewModel = holder.itemView.getTag(R.id.adapter_item) as? DefaultViewModel<*> ?: return
        if (viewModel.isFirstShown) {
            viewModel.isFirstShown = false
            viewModel.expose(holder)
        }
        (viewModel as? Subscriber)?.onViewAttachedToWindow(holder, holder.bindingAdapterPosition)
    }

    override fun onViewDetachedFromWindow(holder: DefaultViewHolder) {
        val viewModel = holder.itemView.getTag(R.id.adapter_item) as? Subscriber ?: return
        viewModel.onViewDetachedFromWindow(holder, holder.bindingAdapterPosition)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }
}
