package com.taptap.sdk.components.androidx.popupwindow

import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.taptap.sdk.components.androidx.R
import com.taptap.sdk.components.androidx.recyclerview.RecyclerViewExtension

/**
 * Shows items in the popup's list. register receives the MultiTypeAdapter that onCreateHolder installs, so the
 * caller can configure it before any items are set.
 */
class ListItemDelegate(
    private val items: List<Any>,
    private val register: (MultiTypeAdapter) -> Unit,
) : AbstractDelegate() {

    class Builder {
        internal var items: List<Any> = emptyList()

        internal var register: (MultiTypeAdapter) -> Unit = {}

        fun use(register: (MultiTypeAdapter) -> Unit): Builder {
            this.register = register
            return this
        }

        fun setItems(items: List<Any>): Builder {
            this.items = items
            return this
        }

        fun build(): ListItemDelegate {
            return ListItemDelegate(this)
        }
    }

    /**
     * 初始化
     *
     * @param builder Builder
     */
    constructor(builder: Builder) : this(
        items = builder.items,
        register = builder.register,
    )

    /**
     * 创建视图
     *
     * @param inflater LayoutInflater
     * @return View
     */
    override fun onCreateView(inflater: LayoutInflater): View {
        // Inflated with no parent, so layout params declared on the layout's root are not applied
        // here.
        return inflater.inflate(R.layout.com_taptap_sdk_ui_list_popupwindow, null)
    }

    override fun onCreateHolder(holder: CommonPopupWindow.ViewHolder) {
        register(
            RecyclerViewExtension.bind(
                holder.getView(R.id.com_taptap_sdk_common_popupwindow_recyclerview)
            )
        )
    }

    /**
     * Items reach the list only if onCreateHolder already installed a MultiTypeAdapter. Otherwise update finds
     * no matching adapter and the items are dropped.
     */
    override fun onBindHolder(holder: CommonPopupWindow.ViewHolder) {
        RecyclerViewExtension.update(
            holder.getView(R.id.com_taptap_sdk_common_popupwindow_recyclerview), items
        )
    }
}
