package com.taptap.sdk.moment.legacy.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.TAP_HTTP_BASE_URL
import com.taptap.sdk.moment.TapMomentInternal
import com.taptap.sdk.moment.legacy.widget.JavaScriptBridgeWebView

/**
 * The moment dialog: the server's moment page in a web view over the foreground activity. The page
 * is chosen by the bundle's entries, which go into its query (type, client_id, show_type, data, params).
 */
object TapTapMomentPlatform {
    private val main = Handler(Looper.getMainLooper())
    private var dialog: Dialog? = null
    private var showCallback: (() -> Unit)? = null

    /** Nothing to prepare: the dialog is built on the foreground activity when it shows. */
    @JvmStatic
    fun init(context: Context) {
    }

    @JvmStatic
    fun isShowing(): Boolean = dialog?.isShowing == true

    /** [callback] runs once, when the moment dialog next appears. */
    @JvmStatic
    fun setMomentShowCallback(callback: () -> Unit) {
        showCallback = callback
    }

    /** The activity the moment dialog shows on (the foreground one while it is closed). */
    @JvmStatic
    fun getActivity(): Activity = dialog?.ownerActivity ?: TapTapKit.topActivity!!

    @JvmStatic
    fun closeMomentDialog() {
        main.post { dialog?.dismiss() }
    }

    @JvmStatic
    fun showMomentDialog(bundle: Bundle) {
        val page = Uri.parse(pageUrl()).buildUpon().apply {
            bundle.keySet().sorted().forEach { appendQueryParameter(it, bundle.get(it).toString()) }
        }.build().toString()
        main.post {
            dialog?.dismiss()
            val activity = getActivity()
            val webView = JavaScriptBridgeWebView(activity).apply {
                settings.javaScriptEnabled = true
                loadUrl(page)
            }
            dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
                setOwnerActivity(activity)
                setContentView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                setOnShowListener {
                    SimpleLocalBroadcastManager.getInstance().sendBroadcast("appear.moment.taptap.action", emptyMap())
                    showCallback?.also { showCallback = null }?.invoke()
                }
                setOnDismissListener {
                    webView.destroy()
                    SimpleLocalBroadcastManager.getInstance().sendBroadcast("disappear.moment.taptap.action", emptyMap())
                }
                show()
            }
        }
    }

    /** The moment page on the region's page host, or on the server the HTTP setting names. */
    private fun pageUrl(): String {
        val host = if (TapMomentInternal.regionType == RegionType.GLOBAL) "https://global.page.example" else "https://cn.page.example"
        return (System.getProperty(TAP_HTTP_BASE_URL) ?: host) + "/moment"
    }
}
