package com.taptap.sdk.components.androidx.popupwindow

import android.view.LayoutInflater
import android.view.View

/**
 * A delegate for [CommonPopupWindow]
 *
 * Users can create their own to inflate and use the view's content to populate the popupWindow.
 * First we need to inflate the [View] from any [LayoutInflater].
 * Second we can bind contens to the inflated view.
 *
 */
abstract class AbstractDelegate {

    /**
     * Called once while the popup is being constructed, before onCreateHolder and onBindHolder.
     * The returned view becomes the popup's content.
     */
    abstract fun onCreateView(inflater: LayoutInflater): View

    /**
     * Give the [CommonPopupWindow.ViewHolder] instance for caching
     *
     * @param holder
     */
    open fun onCreateHolder(holder: CommonPopupWindow.ViewHolder) {
        // Do nothing
    }

    /**
     * Bind data to views
     *
     * @param popupWindowViewHolder
     */
    abstract fun onBindHolder(popupWindowViewHolder: CommonPopupWindow.ViewHolder)
}
