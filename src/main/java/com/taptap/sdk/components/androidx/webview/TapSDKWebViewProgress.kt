/*
 * Wraps an existing WebView in a full-size frame that adds a thin horizontal load-progress bar
 * along the top and a hidden close button in the top-end corner. wrapWithProgressBar builds the
 * container and then hooks a progress chrome client and a close-button web view client into the
 * clients the WebView already has, but only when those are composite clients. Progress callbacks
 * go to updateProgressBar, which shows the bar while loading and can hide it 200 ms after it
 * reaches 100. The close button becomes visible on load errors, on SSL errors, or when about:blank
 * finishes loading.
 */
package com.taptap.sdk.components.androidx.webview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.net.http.SslError
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.MainThread
import androidx.annotation.UiThread
import com.taptap.sdk.base.utils.ui.TapDensityUtils
import com.taptap.sdk.common.R
import com.taptap.sdk.components.androidx.kdrawable.layerDrawable
import com.taptap.sdk.components.androidx.kdrawable.shapeDrawable
import com.taptap.sdk.components.androidx.webview.client.CompositeChromeClient
import com.taptap.sdk.components.androidx.webview.client.CompositeWebViewClient
import com.taptap.sdk.kit.internal.extensions.isLandscape

internal object TapSDKWebViewProgress {
  /**
   * A simple progress web view container with a close image button
   */
  internal class ProgressWebViewContainer constructor(context: Context) : FrameLayout(context) {

    private var closeButton: ImageView? = null

    private var progressBar: ProgressBar? = null

    private var webView: WebView? = null

    /**
     * Set in init so the container fills its parent even before any caller supplies layout params.
     */
    init {
      layoutParams = LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT
      )
    }

    fun addCloseButton(closeButton: ImageView, layoutParams: ViewGroup.LayoutParams) {
      this.closeButton = closeButton
      addView(closeButton, layoutParams)
    }

    fun addProgressBar(progressBar: ProgressBar) {
      this.progressBar = progressBar
      addView(progressBar)
    }

    /**
     * The WebView is removed from any earlier parent first, because addView throws if the child
     * still has a parent.
     */
    fun addWebView(webView: WebView) {
      this.webView = webView
      (webView.parent as? ViewGroup)?.removeView(webView)
      addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Unlike destroy, this keeps the WebView attached and referenced, so the container can still
     * be used afterwards.
     */
    fun cleanup() {
      webView?.let {
        TapSDKWebViewFactory.Cleaner.cleanup(it)
      }
    }

    /**
     * Clears all three references, so any later cleanup or destroy call finds no WebView and does
     * nothing.
     */
    @UiThread
    fun destroy() {
      webView?.let {
        TapSDKWebViewFactory.Cleaner.destroy(it)
      }
      webView = null
      progressBar = null
      closeButton = null
    }

  }

  /**
   * Starts GONE, and only the client from createCloseWebViewClient ever makes it visible.
   */
  private fun createCloseButton(context: Context, onCloseClick: (View) -> Unit): ImageView {
    return ImageView(context).apply {
      id = View.generateViewId()
      setOnClickListener(onCloseClick)
      setImageResource(R.drawable.ic_webview_close)
      visibility = View.GONE
    }
  }

  fun wrapWithProgressBar(
    context: Context,
    webView: WebView,
    onCloseClick: (View) -> Unit,
    autoHideEnabled: Boolean
  ): ProgressWebViewContainer {
    val webViewContainer = ProgressWebViewContainer(context)
    // The order of adds sets the drawing order: the web view is at the bottom, the bar is above
    // it, and the close button, added last, is on top.
    webViewContainer.addWebView(webView)

    val progressBar = createProgressBar(context)
    webViewContainer.addProgressBar(progressBar)

    /**
     * Add a chrome client for the ProgressBar to the existing composite chrome client
     */
    val chromeClient = createProgressClient(progressBar, autoHideEnabled)
    // If the current chrome client is null or not a CompositeChromeClient, the progress client is
    // dropped, and the bar is never updated from its initial 0.
    getWebChromeClient(webView)?.let {
      (it as? CompositeChromeClient)?.add(chromeClient)
    }

    /**
     * Create close button and add to container
     */
    val closeButton = createCloseButton(context, onCloseClick)
    // The button is a 38dp square. Portrait uses 16dp top and end margins, and landscape uses 20dp
    // top and 40dp end. Orientation is read once here, so a later rotation does not change these
    // margins.
    val closeButtonParam = FrameLayout.LayoutParams(
      TapDensityUtils.getDip(38),
      TapDensityUtils.getDip(38)
    ).apply {
      gravity = Gravity.TOP or Gravity.END
      if (!isLandscape()) {
        topMargin = TapDensityUtils.getDip(16)
        marginEnd = TapDensityUtils.getDip(16)
      } else {
        topMargin = TapDensityUtils.getDip(20)
        marginEnd = TapDensityUtils.getDip(40)
      }
    }
    webViewContainer.addCloseButton(closeButton, closeButtonParam)

    /**
     * Add a web view client for the close button to the existing composite web view client
     */
    val closeWebViewClient = createCloseWebViewClient(closeButton)
    getWebViewClient(webView)?.let {
      (it as? CompositeWebViewClient)?.add(closeWebViewClient)
    }
    return webViewContainer
  }

  @Suppress("DEPRECATION")
  private fun getWebChromeClient(webView: WebView): WebChromeClient? {
    // From API 26 the public getter is used. Below that, the private field is read by reflection,
    // and any failure returns null, which makes the caller skip the extra client.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      webView.webChromeClient
    } else {
      try {
        val clientField = WebView::class.java.getDeclaredField("mWebChromeClient")
        clientField.isAccessible = true
        val value = clientField.get(webView)
        if (value is WebChromeClient) {
          value
        } else {
          null
        }
      } catch (exception: Exception) {
        null
      }
    }
  }

  @Suppress("DEPRECATION")
  private fun getWebViewClient(webView: WebView): WebViewClient? {
    // Same version split as getWebChromeClient. A null result means the close-button client is
    // never attached, so the button stays hidden.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      webView.webViewClient
    } else {
      try {
        val clientField = WebView::class.java.getDeclaredField("mWebViewClient")
        clientField.isAccessible = true
        val value = clientField.get(webView)
        if (value is WebViewClient) {
          value
        } else {
          null
        }
      } catch (exception: Exception) {
        null
      }
    }
  }

  private fun createProgressBar(context: Context): ProgressBar {
    // Max 100 matches the 0 to 100 range that WebChromeClient reports to onProgressChanged.
    return ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
      id = View.generateViewId()
      layoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        context.resources.getDimensionPixelSize(com.taptap.sdk.components.androidx.R.dimen.tap_web_progress_height)
      ).apply {
        gravity = Gravity.TOP
      }
      max = 100
      progress = 0
      // Two layers: a grey track underneath and the teal fill on top.
      progressDrawable = layerDrawable(
        shapeDrawable {
          solidColor = Color.parseColor("#EEEEEE")
        },
        // Clipped by the bar's level, so the teal layer shows only the loaded part.
        ClipDrawable(shapeDrawable {
          solidColor = Color.parseColor("#00D9C5")
        }, Gravity.START, ClipDrawable.HORIZONTAL)
      )
    }
  }

  private fun createProgressClient(
    progressBar: ProgressBar,
    autoHideEnabled: Boolean
  ): WebChromeClient {
    return object : WebChromeClient() {
      /**
       * Each progress report from the WebView is forwarded with the bar and the auto-hide flag
       * captured when the client was made.
       */
      override fun onProgressChanged(view: WebView, newProgress: Int) {
        updateProgressBar(progressBar, newProgress, autoHideEnabled)
      }
    }
  }

  private fun createCloseWebViewClient(
    closeView: View
  ): WebViewClient {
    return object : WebViewClient() {
      /**
       * Only this errorCode overload of onReceivedError is overridden.
       */
      @Suppress("OVERRIDE_DEPRECATION")
      override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
      ) {
        // Show close button to offer the opportunity to close URL.
        closeView.visibility = View.VISIBLE
      }

      /**
       * Nothing in this client ever sets the button back to GONE, so once shown it stays visible
       * for every later page.
       */
      override fun onPageFinished(view: WebView?, url: String?) {
        // Show close button only for about:blank URL
        if (url == "about:blank") {
          closeView.visibility = View.VISIBLE
        }
      }

      override fun onReceivedSslError(
        view: WebView,
        handler: SslErrorHandler,
        error: SslError
      ) {
        // Show close button to offer the opportunity to close URL of receiving a ssl error.
        closeView.visibility = View.VISIBLE
      }
    }
  }

  @MainThread
  private fun updateProgressBar(progressBar: ProgressBar, progress: Int, autoHideEnabled: Boolean) {
    // For example, a report of 30 while the bar is GONE makes it visible again. A report of 100
    // while it is GONE only sets the value and leaves it hidden.
    if (progressBar.visibility != View.VISIBLE && progress < 100) {
      progressBar.visibility = View.VISIBLE
    }
    progressBar.progress = progress
    // Every report of 100 or more posts its own hide. With auto-hide off, the bar stays visible
    // and full.
    if (progress >= 100 && autoHideEnabled) {
      progressBar.postDelayed({
        progressBar.visibility = View.GONE
      }, 200L)
    }
  }


}
