/*
 * Builds a WebView with TapSDKWebViewFactory, registers the SDK's JS bridge handlers and a
 * recording interceptor, then calls the TapSDKApi JavaScript interface the way a page would.
 * bridge.notice runs on its own thread inside a FutureTask while the test thread keeps idling the
 * main looper, because handlers may wait on main-thread work. Handlers and the interceptor append
 * what they receive to seen, which each test compares. Two latches let one test hold a user-card
 * call open while it sends a second, identical call.
 */
package com.taptap.sdk.components.androidx.webview

import android.graphics.Bitmap
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import com.taptap.sdk.components.androidx.webview.inteceptor.DefaultInterceptor
import com.taptap.sdk.components.androidx.webview.inteceptor.Interceptor
import com.taptap.sdk.components.androidx.webview.inteceptor.RealChain
import com.taptap.sdk.components.androidx.webview.jsbridge.DefaultJSBridgeManager
import com.taptap.sdk.components.androidx.webview.jsbridge.DefaultWebViewContext
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.delegate.JavascriptInterfaceDelegate
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.NativeCloseHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.OpenUserProfileDialogHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.SaveImageHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.ShareImageHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.TapSdkCommonParamsHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.TapSdkEnvHandler
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.FutureTask
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WebViewBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * screenOrientation 1 comes back as the env handler's ORIENTATION. The clientToken "ctoken"
     * comes back in the common params.
     */
    private val options = TapTapSdkOptions(clientId = "cid", clientToken = "ctoken", screenOrientation = 1)
    private val seen = mutableListOf<Any?>()
    @Volatile private var userCardGate = CountDownLatch(0)
    /**
     * Counted down when the user-card handler is entered. Only the first entry matters, as later
     * count-downs leave it at zero.
     */
    private val userCardEntered = CountDownLatch(1)
    private lateinit var webView: WebView

    @Before
    fun setUp() {
        TapTapKit.init(app, options)
        // The host is a resumed FragmentActivity. Every handler is given it.
        val host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        // Built and registered as the leaderboard dialog does.
        webView = TapSDKWebViewFactory.create(host)
            .applyTapSDKBasicSettings()
            .withDefaultWebViewClient(RealChain(interceptors = listOf(recorder, DefaultInterceptor())))
            .registerJSBridgeHandler(SaveImageHandler("saveImage", host))
            .registerJSBridgeHandler(ShareImageHandler("openImgShareWindow", host, { seen += it }, { seen += it }))
            .registerJSBridgeHandler(NativeCloseHandler("showNativeClose", host) {
                seen += it to (Looper.myLooper() == Looper.getMainLooper())
            })
            .registerJSBridgeHandler(OpenUserProfileDialogHandler("openTapUserCard", host) {
                userCardEntered.countDown()
                userCardGate.await()
                seen += it
            })
            .registerJSBridgeHandler(TapSdkEnvHandler("tapEnv", host, options, true))
            .registerJSBridgeHandler(TapSdkCommonParamsHandler("getCommonParams", host, options, "\"tok\""))
            .build()
    }

    /**
     * Records the string request of each navigation and passes it on unchanged. It returns
     * whatever the rest of the chain decides.
     */
    private val recorder = object : Interceptor<String, Boolean> {
        override fun intercept(chain: Interceptor.Chain<String, Boolean>): Boolean {
            seen += chain.request
            // The result comes from the next interceptor in the chain, so recording does not
            // change whether a load is overridden.
            return chain.process(chain.request!!)
        }
    }

    /**
     * The delegate the factory registered under the name TapSDKApi.
     */
    private val bridge get() = shadowOf(webView).getJavascriptInterface("TapSDKApi") as JavascriptInterfaceDelegate

    /** Starts `TapSDKApi.notice` off the main thread, as the WebView's bridge thread does. */
    private fun start(action: String, data: String): FutureTask<String?> {
        // data is pasted in as raw JSON text, so callers must pass valid JSON. The callback id is
        // always cb1.
        val json = """{"callbackId":"cb1","handlerName":"$action","data":$data}"""
        return FutureTask { bridge.notice(json) }.also { Thread(it).start() }
    }

    /**
     * Keeps the main looper moving until the task is done, then idles once more to run anything
     * posted just before it finished. get() rethrows the handler's failure.
     */
    private fun <T> FutureTask<T>.answer(): T {
        while (!isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return get()
    }

    /**
     * Starts a bridge call and waits for its answer.
     */
    private fun call(action: String, data: String) = start(action, data).answer()

    /**
     * Parses an answer into a JSON object. A null answer fails at the !!.
     */
    private fun obj(text: String?) = Json.parseToJsonElement(text!!).jsonObject

    @Test
    fun imageHandlersSaveAndShareWhatThePageSends() {
        // 300 bytes, with values 0..255 and then 0..43, are split into two 150-byte Base64 chunks.
        val bytes = ByteArray(300) { it.toByte() }
        val parts = listOf(bytes.copyOfRange(0, 150), bytes.copyOfRange(150, 300)).map { Base64.encodeToString(it, Base64.NO_WRAP) }
        // Each chunk names the same imageId, its index and the total of 2 chunks. saveAlbum is
        // false, so only the local copy is made.
        fun chunk(i: Int) = """{"imageId":"img1","chunkIndex":$i,"base64Data":"${parts[i]}","saveAlbum":false,"mimeType":"image/jpeg","chunks":2}"""
        // Chunk 1 is sent first. The image is written only once both chunks have arrived, and each
        // call answers null.
        assertNull(call("saveImage", chunk(1)))
        assertNull(call("saveImage", chunk(0)))
        // The file is built from both chunks in index order, in the app's web_images directory,
        // with a .jpg name taken from the mime type.
        assertArrayEquals(bytes, File(app.getDir("web_images", 0), "img1.jpg").readBytes())
        // After saving, the page is told through webviewEmit: local status true, album status
        // false.
        assertEquals(
            "javascript:webviewEmit('notifyImageSaveStatusChanged','{\"imageId\":\"img1\",\"localStatus\":true,\"albumStatus\":false}');",
            shadowOf(webView).lastEvaluatedJavascript
        )

        // A real 4x4 PNG, so the shared file can be checked for the PNG signature.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val img = "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP)
        assertNull(call("openImgShareWindow", """{"base64img":"$img","qrcode_url":"https://q.example/"}"""))
        // Exactly one of the two share callbacks fires, and it receives the saved file's path.
        val shared = File(seen.single() as String)
        // Shared images go to filesDir/shared_images. The name matches the IMG_ date, time and
        // millisecond pattern, with a .png extension.
        assertEquals(File(app.filesDir, "shared_images"), shared.parentFile)
        assertTrue(shared.name.matches(Regex("IMG_\\d{8}_\\d{6}_\\d{3}\\.png")) && shared.length() > 0)
        // A png file holds PNG data (its signature), not JPEG.
        assertArrayEquals(png.copyOfRange(0, 8), shared.readBytes().copyOfRange(0, 8))
    }

    @Test
    fun closeAndUserCardReachTheirCallbacks() {
        // A status of "false" reaches the callback as false, and a missing status as true. Both
        // calls run the callback on the main thread.
        assertNull(call("showNativeClose", """{"status":"false"}"""))
        assertNull(call("showNativeClose", "{}"))
        assertNull(call("openTapUserCard", """{"open_id":"u1"}"""))
        // The user card callback receives the open_id.
        assertEquals(listOf(false to true, true to true, "u1"), seen)
        // A handled close is reported to the bridge as a success.
        val request = JS2NativeRequest(DefaultWebViewContext(webView), "showNativeClose", "{}")
        val response = FutureTask { runBlocking { DefaultJSBridgeManager.getInstance().execute(request) } }.also { Thread(it).start() }.answer()
        assertTrue(response.success)
    }

    @Test
    fun envAndCommonParamsAnswerWithKitValues() {
        // The env answer is a flat JSON object. The test checks five of its ten keys and the key
        // count.
        val env = obj(call("tapEnv", "{}"))
        assertEquals(JsonPrimitive("4.10.7"), env["VN_NAME"])
        assertEquals(JsonPrimitive(35), env["VERSION_SDK_INT"])
        assertEquals(JsonPrimitive(1), env["ORIENTATION"])
        assertEquals(JsonPrimitive("light"), env["THEME"])
        assertEquals(JsonPrimitive(true), env["IS_SHARING_ENABLED"])
        assertEquals(10, env.size)

        // The common params must be exactly these nine headers and values. The access token is
        // passed through as given, quotes included.
        assertEquals(
            JsonObject(mapOf(
                "User-Agent" to PlatformXUA.getTrackUA(), "X-Tap-Platform" to "Android",
                "X-Tap-SDK-Module" to "TapLeaderboard", "X-Tap-SDK-Module-Version" to "4.10.7",
                "X-Tap-SDK-Artifact" to "Android", "clientId" to "cid", "clientToken" to "ctoken",
                "accessToken" to "\"tok\"", "X-Tap-Device-Id" to TapIdentifierUtil.getDeviceId(app)!!,
            ).mapValues { JsonPrimitive(it.value) }),
            obj(call("getCommonParams", "{}"))
        )
        // Neither token reaches the device log.
        assertTrue(ShadowLog.getLogs().none { "ctoken" in it.msg || "tok\\\"" in it.msg })
    }

    @Test
    fun duplicateInFlightCallIsAnsweredAsDuplicate() {
        // Holds the first user-card call inside its handler until the gate is counted down.
        userCardGate = CountDownLatch(1)
        val first = start("openTapUserCard", """{"open_id":"u2"}""")
        // Waits until the first call is inside the handler, so the second call meets a call in
        // flight.
        userCardEntered.await()
        // The identical second call is answered at once with this fixed text and never reaches the
        // handler.
        assertEquals("""{"success": true, "message": "duplicate request ignored"}""", call("openTapUserCard", """{"open_id":"u2"}"""))
        // Releases the first call, which then records u2 and answers null.
        userCardGate.countDown()
        assertNull(first.answer())
        // The duplicate added nothing to seen.
        assertEquals(listOf("u2"), seen)
        // Once the first is done the same call runs again; an unknown action and bad input get null.
        assertNull(call("openTapUserCard", """{"open_id":"u2"}"""))
        // The gate is already open, so this call passes straight through.
        assertEquals(listOf("u2", "u2"), seen)
        // An unknown handler name gives null.
        assertNull(call("noSuchAction", "{}"))
        // JSON that cannot be parsed also gives null, even when called on the test thread.
        assertNull(bridge.notice("{"))
    }

    @Test
    fun interceptorSeesANavigation() {
        // A minimal main-frame GET with no headers, as shouldOverrideUrlLoading receives it.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://www.leaderboard-web.example/next")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // false lets the WebView load the URL itself. The recorder saw the URL string before the
        // default interceptor decided.
        assertEquals(false, webView.webViewClient.shouldOverrideUrlLoading(webView, request))
        assertEquals(listOf("https://www.leaderboard-web.example/next"), seen)
    }

    @Test
    fun containerBarFollowsProgressAndCloseShowsOnBlankPage() {
        // The test reads the progress bar at child index 1 and the close button at index 2.
        val container = TapSDKWebViewProgress.wrapWithProgressBar(app, webView, {}, true)
        val bar = container.getChildAt(1) as ProgressBar
        val close = container.getChildAt(2) as ImageView
        // Progress of 50 out of 100 becomes ClipDrawable level 5000, because drawable levels run
        // from 0 to 10000.
        webView.webChromeClient!!.onProgressChanged(webView, 50)
        // The teal layer is clipped to the loaded half, not drawn full.
        val loaded = (bar.progressDrawable as LayerDrawable).getDrawable(1)
        assertTrue(loaded is ClipDrawable && loaded.level == 5000)
        // The close button stays hidden while a page is loading.
        assertEquals(View.GONE, close.visibility)
        // When about:blank finishes loading, the close button is shown.
        webView.webViewClient.onPageFinished(webView, "about:blank")
        assertEquals(View.VISIBLE, close.visibility)
    }
}
