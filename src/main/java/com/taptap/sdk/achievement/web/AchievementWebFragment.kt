/*
 * Shows the achievement web page in a full-screen dialog with no title bar, and answers the page's
 * bridge request for common request parameters. onCreateDialog removes the title, and onCreateView
 * inflates the layout. onViewCreated then stores the web view, loads the page URL with the current
 * orientation, registers the bridge handler and wires the close button. onStart makes the dialog
 * window transparent, hardware-accelerated and full size. The webView and closeIcon fields stay
 * null until onViewCreated, and every use of them is null-safe, so calls made earlier do nothing.
 */
package com.taptap.sdk.achievement.web

import android.app.Dialog
import android.app.DialogFragment
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import com.taptap.sdk.achievement.R
import com.taptap.sdk.achievement.internal.TapAchievementInternal
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONObject

internal class AchievementWebFragment : DialogFragment() {
    /**
     * Assigned in onViewCreated before initWebView and initJsb run, because both silently skip
     * their work while this is null.
     */
    private var webView: AchievementWebView? = null
    private var closeIcon: ImageView? = null

    /**
     * Resolved from ServiceManager on first access; the cast throws if the returned object is not
     * a LoginService.
     */
    private val loginService: LoginService by lazy {
        ServiceManager.getService(LoginService::class.java) as LoginService
    }

    private val initializerService: InitializerService by lazy {
        ServiceManager.getService(InitializerService::class.java) as InitializerService
    }

    /**
     * Builds an {"err","msg"} JSON string, for example ("failed", "empty access token") gives
     * {"err":"failed","msg":"empty access token"}; if building fails it returns "{}".
     */
    private fun errResponse2Json(err: String, msg: String): String {
        try {
            val json = JSONObject()
            json.put("err", err)
            json.put("msg", msg)
            return json.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "{}"
    }

    private fun initJsb() {
        // Remote debugging of web contents is turned on only when the host app is built
        // debuggable.
        WebView.setWebContentsDebuggingEnabled((TapTapKit.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        // The handler ignores the incoming data and replies through the callback with a single
        // JSON string of headers, client credentials, token and device id.
        webView?.registerHandler("getCommonParams", object : WebViewJsbHandler {
            override fun handleData(data: Any?, callback: WebViewJsbResultCallback?) {
                val userAgent = PlatformXUA.getTrackUA()
                val json = JSONObject()
                json.put("User-Agent", userAgent)
                json.put("X-Tap-Platform", "Android")
                json.put("X-Tap-SDK-Module", "TapAchievement") //sdk 模块
                json.put("X-Tap-SDK-Module-Version", "4.10.7") //sdk版本号
                json.put("X-Tap-SDK-Artifact", "Android")
                json.put("clientId", TapAchievementInternal.clientId)
                json.put("clientToken", TapAchievementInternal.clientToken)
                val currentTapAccount = loginService.currentTapAccount
                // The token is serialized to JSON text and stored as a string; with no account or
                // no token, the error JSON string from errResponse2Json takes its place.
                val accessTokenString = currentTapAccount?.sdkToken?.let { accessToken ->
                    Json.encodeToString(accessToken)
                }
                json.put("accessToken", accessTokenString ?: errResponse2Json("failed", "empty access token"))
                val deviceId = TapIdentifierUtil.getDeviceId(TapTapKit.context)
                // A null device id is sent as an empty string, so the key is always present.
                json.put("X-Tap-Device-Id", deviceId ?: "")
                // Tokens are left out of the log
                val logJson = JSONObject(json.toString())
                logJson.remove("accessToken")
                logJson.remove("clientToken")
                logInfo("jsb getCommonParams: result=$logJson")
                // When the callback is null, no reply is sent.
                callback?.run { onResult(json.toString()) }
            }
        })
    }

    private fun initWebView() {
        // If no URL is configured, nothing is loaded, but the settings below are still applied.
        val baseUrl = initializerService.getAchievementUrl("webview")
        baseUrl?.let {
            val uri = Uri.parse(it)
            // Adds layoutOrientation: "portrait" only for portrait orientation, and "landscape"
            // for every other value.
            val newUri = uri.buildUpon().appendQueryParameter(
                "layoutOrientation",
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) "portrait" else "landscape"
            ).build()
            webView?.loadUrl(newUri.toString())
        }

        webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // File access is off, mixed content is blocked and JavaScript is on; zoom works by gesture
        // with no on-screen controls.
        webView?.settings?.run {
            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            useWideViewPort = true
            allowUniversalAccessFromFileURLs = false
            allowFileAccessFromFileURLs = false
            allowFileAccess = false
            cacheMode = WebSettings.LOAD_DEFAULT
            javaScriptEnabled = true
            loadWithOverviewMode = true
            setSupportMultipleWindows(false)
            javaScriptCanOpenWindowsAutomatically = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            val cookiesManager = CookieManager.getInstance()
            // Third-party cookies are accepted for this web view only.
            cookiesManager.setAcceptThirdPartyCookies(webView, true)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = newConfig.orientation

        closeIcon?.also {
            val lp = it.layoutParams as? FrameLayout.LayoutParams
            // Landscape moves the close icon to 20 top and 40 right; every other orientation uses
            // 16 and 16. toPx converts these values before they are applied.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp?.topMargin = 20f.toPx()
                lp?.rightMargin = 40f.toPx()
            } else {
                lp?.topMargin = 16f.toPx()
                lp?.rightMargin = 16f.toPx()
            }
            it.layoutParams = lp
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature has to be requested before the dialog's content is set, which is why
        // this happens at creation.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null inflater no view is returned, and onViewCreated then finds neither the web
        // view nor the close button.
        return inflater?.inflate(R.layout.fragment_achievement_web, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so its background is cleared and both dimensions
        // are set to MATCH_PARENT here to fill the screen.
        dialog?.window?.also {
            val params = it.attributes
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            )
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = params
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        webView = view?.findViewById(R.id.achv_web_webview)
        initWebView()
        initJsb()
        val close: ImageView? = view?.findViewById(R.id.achv_web_close)
        close?.let {
            // The icon is kept so onConfigurationChanged can adjust its margins; until a
            // configuration change, the margins from the layout apply. dismissAllowingStateLoss
            // avoids an exception if the state has already been saved.
            closeIcon = close
            it.setOnClickListener { dismissAllowingStateLoss() }
        }
    }

}
