/*
 * Builds and configures an Android WebView through a fluent builder, and later tears it down.
 * create makes the WebView and a WebViewBuilder whose init installs composite page and Chrome
 * clients plus a JavaScript interface. Each later builder call either changes that same WebView or
 * adds more clients into the composites, and build hands back the configured instance. At the end
 * of the view's life, Cleaner.destroy runs cleanup, detaches the view from its parent and then
 * destroys it.
 */
package com.taptap.sdk.components.androidx.webview

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.taptap.sdk.components.androidx.webview.client.CompositeChromeClient
import com.taptap.sdk.components.androidx.webview.client.CompositeWebViewClient
import com.taptap.sdk.components.androidx.webview.inteceptor.Interceptor
import com.taptap.sdk.components.androidx.webview.jsbridge.DefaultJSBridgeManager
import com.taptap.sdk.components.androidx.webview.jsbridge.JSBManager
import com.taptap.sdk.components.androidx.webview.jsbridge.JSHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.delegate.JavascriptInterfaceDelegate
import com.taptap.sdk.kit.internal.utils.PlatformXUA

object TapSDKWebViewFactory {

    /**
     * 创建 WebView 实例并返回构建器
     * 支持链式调用和自定义配置
     *
     * @param context Android 上下文
     * @return WebViewBuilder 构建器以支持链式调用和自定义
     */
    fun create(context: Context): WebViewBuilder {
        // The WebView is constructed with the given context and keeps it until Cleaner.destroy
        // runs.
        return WebViewBuilder(WebView(context))
    }

    class WebViewBuilder(private val webView: WebView) {

        private val compositeWebViewClient: CompositeWebViewClient = CompositeWebViewClient()
        private val compositeChromeClient: CompositeChromeClient = CompositeChromeClient()
        /**
         * Handlers go to whatever manager DefaultJSBridgeManager.getInstance returns, not to a
         * store owned by this builder.
         */
        private val jsbManager: JSBManager = DefaultJSBridgeManager.getInstance()

        /**
         * Runs before any builder call, so the composites are already installed when clients are
         * added later. Exposing JavascriptInterfaceDelegate under the name TapSDKApi lets page
         * scripts call window.TapSDKApi.
         */
        init {
            webView.webViewClient = compositeWebViewClient
            webView.webChromeClient = compositeChromeClient
            webView.addJavascriptInterface(JavascriptInterfaceDelegate(webView), "TapSDKApi")
        }

        /**
         * 添加自定义配置
         *
         * @param customizer WebView 自定义配置回调
         * @return WebViewBuilder for chaining
         */
        fun withCustomization(customizer: (WebView) -> Unit): WebViewBuilder {
            // The customizer gets the live WebView. Assigning webViewClient or webChromeClient
            // here would replace the composites installed in init.
            customizer(webView)
            return this
        }

        fun withWebContentsDebuggingEnabled(isDebuggingEnabled: Boolean): WebViewBuilder {
            // This is a static WebView call, so the flag applies to every WebView in the process,
            // not just this one.
            WebView.setWebContentsDebuggingEnabled(isDebuggingEnabled)
            return this
        }

        /**
         * 使用默认WebViewClient配置
         *
         * @param chain 拦截链
         * @param pageFinishCallback 页面加载完成回调
         * @return WebViewBuilder for chaining
         */
        fun withDefaultWebViewClient(
            chain: Interceptor.Chain<String, Boolean>,
            pageFinishCallback: (() -> Unit)? = null
        ): WebViewBuilder {
            val webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    pageFinishCallback?.invoke()
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView, url: String
                ): Boolean {
                    // Returning true tells the WebView not to load the URL itself, and false lets
                    // the navigation continue, so the chain's result decides each link that
                    // reaches this overload.
                    return chain.process(url)
                }
            }

            return addWebViewClient(webViewClient)
        }

        /**
         * 使用默认ChromeClient配置
         *
         * @return WebViewBuilder for chaining
         */
        fun withDefaultWebChromeClient(): WebViewBuilder {
            // Only logs progress, such as "Progress: 40"; it drives no UI.
            val webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    Log.d("TapSDKWebView", "Progress: $newProgress")
                }
            }

            return addChromeClient(webChromeClient)
        }

        fun addChromeClient(chromeClient: WebChromeClient): WebViewBuilder {
            // Clients are only collected here: each call adds one more to the composite, and this
            // builder offers no way to remove them.
            compositeChromeClient.add(chromeClient)
            return this
        }

        fun addWebViewClient(webViewClient: WebViewClient): WebViewBuilder {
            compositeWebViewClient.add(webViewClient)
            return this
        }

        /**
         * 使用 TapSDK 基本设置配置
         *
         * @return WebViewBuilder for chaining
         */
        fun applyTapSDKBasicSettings(): WebViewBuilder {
            // Settings are written to the live WebView at call time, so a later withCustomization
            // call can override any of them.
            val settings = webView.settings

            // 关闭方式：正确关闭文件 URL 访问
            settings.allowUniversalAccessFromFileURLs = false
            settings.allowFileAccessFromFileURLs = false
            settings.allowFileAccess = false

            // 启用必要功能
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.databaseEnabled = true

            // 关闭不必要的功能：禁止密码保存、表单自动填充等
            settings.savePassword = false
            settings.saveFormData = false

            // 禁用缓存
            settings.cacheMode = WebSettings.LOAD_NO_CACHE

            // 设置自定义 UA
            settings.userAgentString = PlatformXUA.getTrackUA()

            // 设置文本大小
            settings.textZoom = 100

            // 其他设置
            webView.overScrollMode = View.OVER_SCROLL_NEVER
            webView.isVerticalScrollBarEnabled = false

            return this
        }

        fun registerJSBridgeHandler(handler: JSHandler): WebViewBuilder {
            jsbManager.registerHandler(handler)
            return this
        }

        fun withCookies(url: String, cookies: Map<String, String> = emptyMap()): WebViewBuilder {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            // Each entry becomes one "name=value" cookie for url; for example, mapOf("a" to "1")
            // sets "a=1". With the default empty map, the method only enables cookie acceptance
            // and flushes.
            cookies.forEach { (name, value) ->
                cookieManager.setCookie(url, "$name=${value}")
            }
            // flush writes the cookies to persistent storage now rather than waiting for the
            // CookieManager's own timing.
            cookieManager.flush()
            return this
        }

        /**
         * 构建并返回 WebView 实例
         *
         * @return WebView 实例
         */
        fun build(): WebView {
            // Returns the same instance that init configured. The builder keeps its reference, so
            // further builder calls still change this WebView.
            return webView
        }
    }


    object Cleaner {
        /**
         * 销毁 WebView 实例，重要！释放资源和防止内存泄漏
         *
         * @param webView WebView 实例
         */
        fun destroy(webView: WebView) {
            cleanup(webView)
            webView.parent?.let { parent ->
                if (parent is ViewGroup) {
                    // The view is removed from its parent before destroy, because a WebView should
                    // be detached from the view hierarchy before it is destroyed.
                    parent.removeView(webView)
                }
            }
            webView.destroy()
        }

        /**
         * 清理 WebView 实例
         * @param webView WebView 实例
         */
        fun cleanup(webView: WebView) {
            webView.stopLoading()
            webView.clearHistory()
            // Passing true also removes the cache's disk files, not just the in-memory cache.
            webView.clearCache(true)
            // Loading about:blank replaces the current page, so the old page's content stops
            // showing after cleanup.
            webView.loadUrl("about:blank")
        }
    }
}
