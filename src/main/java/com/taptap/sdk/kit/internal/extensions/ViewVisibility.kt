/*
 * Plain-function forms of the visibility helpers, for callers that don't use extension syntax.
 */
package com.taptap.sdk.kit.internal.extensions

import android.view.View

fun visible(view: View) = view.visible()

fun invisible(view: View) {
    view.visibility = View.INVISIBLE
}
