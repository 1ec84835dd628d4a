/*
 * Shows a leaderboard web page in a full-screen dialog fragment. onCreate decodes the JSON
 * arguments, and onViewCreated builds a WebView with JS bridge handlers. It then asks the view
 * model for the leaderboard URL and loads it when the view model's state flow emits Success. A
 * MainScope made for each view runs that observer and is cancelled in onDestroyView along with the
 * web view container and image handler, while the view model lives in a ViewModelStore that
 * onDestroy clears. A storage-permission request from the save-image handler suspends on a
 * CompletableDeferred, which onRequestPermissionsResult or teardown completes.
 */
package com.taptap.sdk.leaderboard.androidx.dialog

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.taptap.sdk.components.androidx.immersive.ImmersiveUtils
import com.taptap.sdk.components.androidx.webview.TapSDKWebViewFactory
import com.taptap.sdk.components.androidx.webview.TapSDKWebViewProgress
import com.taptap.sdk.components.androidx.webview.inteceptor.DefaultInterceptor
import com.taptap.sdk.components.androidx.webview.inteceptor.RealChain
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.NativeCloseHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.OpenUserProfileDialogHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.SaveImageHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.ShareImageHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.TapSdkCommonParamsHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.TapSdkEnvHandler
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.leaderboard.LeaderboardInitializeTask
import com.taptap.sdk.leaderboard.androidx.LeaderboardFactory
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.androidx.databinding.DialogFragmentLeaderboardBinding
import com.taptap.sdk.leaderboard.androidx.viewmodel.LeaderboardViewModel
import com.taptap.sdk.leaderboard.data.model.LeaderboardDialogArguments
import com.taptap.sdk.leaderboard.ui.ILeaderboardDialogFragment
import com.taptap.sdk.leaderboard.ui.UiState
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Built on the framework android.app.DialogFragment, so it is attached through
 * Activity.fragmentManager and keeps its own ViewModelStore for the view model.
 */
class PlatformLeaderboardDialogFragment : DialogFragment(),
    ILeaderboardDialogFragment {

    // 延迟初始化的视图模型
    private val viewModel: LeaderboardViewModel by lazy {
        // The factory gets the SDK options from LeaderboardInitializeTask, and the provider caches
        // the instance in viewModelStore, so every later lookup returns the same view model until
        // onDestroy clears the store.
        val provider = ViewModelProvider(
            viewModelStore,
            LeaderboardFactory(LeaderboardInitializeTask.sdkOptions)
        )
        provider[LeaderboardViewModel::class.java]
    }

    /**
     * Resolved once, on first use; when it is null, getAccessTokenByLoginService yields null and
     * the page gets no access token.
     */
    private val loginService: LoginService? by lazy {
        ServiceManager.getService(LoginService::class.java)
    }
    /**
     * Owned only by this fragment; onDestroy clears it, which ends the view model.
     */
    private val viewModelStore = ViewModelStore()
    private var saveImageHandler: SaveImageHandler? = null
    /**
     * Result of the storage-permission request now in flight, if any; completePermission completes
     * it and resets it to null.
     */
    private var permissionDeferred: CompletableDeferred<Boolean>? = null
    private var progressWebViewContainer: TapSDKWebViewProgress.ProgressWebViewContainer? = null
    /**
     * Created in onViewCreated and cancelled in onDestroyView, so the state collector lives only
     * as long as the view.
     */
    private var scope: CoroutineScope? = null
    /**
     * Non-null only between onCreateView and onDestroyView; callbacks that may arrive after the
     * view is gone use _binding?. instead of binding.
     */
    private var _binding: DialogFragmentLeaderboardBinding? = null
    /**
     * Set in onCreate from the JSON argument and read by loadData.
     */
    private lateinit var dialogArgs: LeaderboardDialogArguments

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setStyle(
            STYLE_NO_TITLE,
            android.R.style.Theme_NoTitleBar_Fullscreen
        )
        // Reverses newInstance: the JSON string stored under EXTRA_ARGUMENTS is decoded back into
        // LeaderboardDialogArguments.
        arguments
            ?.getString(EXTRA_ARGUMENTS)
            ?.let { argumentsJson ->
                dialogArgs = TapJson.json.decodeFromString<LeaderboardDialogArguments>(argumentsJson)
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // requestWindowFeature has to be called before the dialog's content is set, so it runs
            // right after the dialog is created.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the full-screen size, transparent background and immersive
        // settings are applied again whenever the dialog returns to the foreground.
        applyWindowStyle(dialog?.window)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request sent by requestPermission is handled here.
        if (requestCode != REQUEST_STORAGE_PERMISSION) {
            return
        }

        // An empty grantResults array makes firstOrNull return null, which counts as denied.
        val granted = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
        completePermission(granted)
    }

    override fun onResume() {
        super.onResume()

        val host = activity ?: return
        // The host is told its window regained focus only when it is a UnityPlayerActivity (or a
        // subclass) that is not finishing.
        if (isUnityPlayerActivityHost(host).not() || host.isFinishing) {
            return
        }

        host.onWindowFocusChanged(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = DialogFragmentLeaderboardBinding
            .inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val host = activity ?: return
        // MainScope dispatches on the main thread, so the collector can call loadUrl on the
        // WebView directly.
        val coroutineScope = MainScope()
        scope = coroutineScope

        val saveImageHandler = SaveImageHandler(
            "saveImage", host
        ).apply {
            // The handler suspends on requestPermission, which resumes once the system result or
            // teardown completes the deferred.
            setPermissionRequester { permission ->
                requestPermission(permission)
            }
        }.also {
            this.saveImageHandler = it
        }
        // 配置 WebView
        val webView = configureWebviewContainer(
            host, saveImageHandler
        )
        // 观察状态变化
        setupObservers(webView, coroutineScope)
        // 加载数据
        loadData()
        // The page can show or hide this button through the showNativeClose bridge action.
        binding.leaderboardWebClose.setDebounceClickListener {
            hide()
        }
    }
    private fun configureWebviewContainer(host: Activity, saveImageHandler: SaveImageHandler): WebView {
        return TapSDKWebViewFactory.create(host.applicationContext)
            .applyTapSDKBasicSettings()
            .withDefaultWebViewClient(RealChain(interceptors = listOf(DefaultInterceptor())))
            .withDefaultWebChromeClient()
            .withCookies("https://www.leaderboard-web.example/", hashMapOf("skip_captcha" to "1"))
            .withWebContentsDebuggingEnabled(false)
            .registerJSBridgeHandler(
                saveImageHandler
            )
            .registerJSBridgeHandler(
                ShareImageHandler(
                    action = "openImgShareWindow",
                    context = host,
                    onShareSuccess = {
                        TapTapLeaderboard.getShareCallback()?.onShareSuccess(
                            it
                        )
                    },
                    onShareFailed = {
                        TapTapLeaderboard.getShareCallback()?.onShareFailed(
                            it
                        )
                    }
                )
            )
            .registerJSBridgeHandler(
                NativeCloseHandler(
                    action = "showNativeClose",
                    context = host,
                    callback = {
                        _binding?.apply {
                            // true from the page shows the close button and false hides it;
                            // _binding?. skips the update once the view is destroyed.
                            if (it) {
                                leaderboardWebClose.visible()
                            } else {
                                leaderboardWebClose.gone()
                            }
                        }
                    }
                )
            )
            .registerJSBridgeHandler(
                OpenUserProfileDialogHandler(
                    action = "openTapUserCard",
                    context = host,
                    callback = {
                        // The handler runs off the main thread; the card is opened from the main one.
                        host.runOnUiThread { TapTapLeaderboard.showTapUserProfile(host, it) }
                    }
                )
            )
            .registerJSBridgeHandler(
                TapSdkEnvHandler(
                    action = "tapEnv",
                    context = host,
                    sdkOptions = LeaderboardInitializeTask.sdkOptions,
                    isSharingEnabled = TapTapLeaderboard.getShareCallback() != null
                )
            )
            .registerJSBridgeHandler(
                TapSdkCommonParamsHandler(
                    action = "getCommonParams",
                    context = host,
                    sdkOptions = LeaderboardInitializeTask.sdkOptions,
                    accessToken = getAccessTokenByLoginService(loginService)
                )
            )
            .build().let {
                // The WebView is wrapped in a progress container that fills webViewContainer, and
                // its close click also hides the dialog; the bare WebView is returned for
                // setupObservers.
                progressWebViewContainer = TapSDKWebViewProgress
                    .wrapWithProgressBar(
                        context = host,
                        webView = it,
                        onCloseClick = {
                            hide()
                        },
                        autoHideEnabled = true
                    )
                binding.webViewContainer.addView(progressWebViewContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                it

            }
    }
    private fun getAccessTokenByLoginService(loginService: LoginService?): String? {
        // The sdkToken is serialized to a JSON string; the result is null when there is no
        // service, no current account or no token.
        return loginService?.currentTapAccount?.sdkToken?.let { Json.encodeToString(it) }
    }
    private fun setupObservers(
        view: WebView, scope: CoroutineScope
    ) {
        scope.launch {
            viewModel.webViewState.collect {
                // Only Success loads a page, and each new Success emission loads its URL again;
                // every other state leaves the page as it is.
                when (it) {
                    is UiState.Success -> {
                        view.loadUrl(it.data)
                    }

                    else -> Unit
                }
            }
        }
    }

    private fun loadData() {
        // The URL is not returned here; it arrives through webViewState, which setupObservers
        // collects.
        viewModel.getLeaderboardUrl(
            dialogArgs.leaderboardId,
            dialogArgs.collection
        )
    }

    override fun show(activity: Activity) {
        // Goes through the same tag guard as the companion show, so nothing happens when a dialog
        // is already attached.
        show(activity.fragmentManager, this)
    }

    override fun hide() {
        // Allowing state loss lets hide still dismiss after the host activity has saved its state.
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        saveImageHandler?.cleanup()
        saveImageHandler = null
        progressWebViewContainer?.cleanup()
        progressWebViewContainer?.destroy()
        progressWebViewContainer = null
        scope?.cancel()
        scope = null
        // Resumes any requestPermission coroutine still waiting with false, so the save-image flow
        // ends instead of waiting on a result that will never come.
        completePermission(false)
        _binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Clearing the store ends the view model created by the lazy provider.
        viewModelStore.clear()
        super.onDestroy()
    }

    private fun isUnityPlayerActivityHost(host: Activity): Boolean {
        // Returns false when the Unity class cannot be loaded; isAssignableFrom also matches
        // subclasses of UnityPlayerActivity.
        val unityPlayerClass = unityPlayerActivityClass ?: return false
        return unityPlayerClass.isAssignableFrom(host.javaClass)
    }

    private fun applyWindowStyle(window: Window?) {
        window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = params
        // Hardware acceleration is turned on for the dialog window that holds the WebView.
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        ImmersiveUtils.applyImmersiveSettings(window)
    }

    private suspend fun requestPermission(permission: String): Boolean {
        // Only WRITE_EXTERNAL_STORAGE is requested; any other permission is answered false at
        // once.
        if (permission != Manifest.permission.WRITE_EXTERNAL_STORAGE) return false

        val host = activity ?: return false
        if (host.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true
        }

        // requestPermissions needs the fragment to be attached, so a detached fragment answers
        // false.
        if (isAdded.not()) return false

        // A request already pending is settled as false before the new deferred replaces it, so
        // its waiter does not hang.
        completePermission(false)
        val deferred = CompletableDeferred<Boolean>()
        permissionDeferred = deferred

        // If requesting or awaiting throws, the deferred is cleared and the answer is false.
        return try {
            requestPermissions(arrayOf(permission), REQUEST_STORAGE_PERMISSION)
            deferred.await()
        } catch (_: Throwable) {
            completePermission(false)
            false
        }
    }

    private fun completePermission(granted: Boolean) {
        // Completing a deferred that is already complete does nothing, and resetting to null makes
        // later calls no-ops until a new request starts.
        permissionDeferred?.complete(granted)
        permissionDeferred = null
    }

    /**
     * Reading this after onDestroyView throws, which is why bridge callbacks use _binding instead.
     */
    private val binding: DialogFragmentLeaderboardBinding
        get() = checkNotNull(_binding) {
            "DialogFragmentLeaderboardBinding is only valid between onCreateView and onDestroyView."
        }

    companion object {
        private const val EXTRA_ARGUMENTS = "extra_com_taptap_sdk_leaderboard_androidx_leaderboard"

        /**
         * Both show paths use this tag to find a dialog that is already attached.
         */
        private const val TAG = "com_taptap_sdk_leaderboard_androidx_platform_leaderboard_dialog"

        private const val REQUEST_STORAGE_PERMISSION = 1001
        private const val UNITY_PLAYER_ACTIVITY_CLASS_NAME = "com.unity3d.player.UnityPlayerActivity"

        fun show(activity: Activity, arguments: LeaderboardDialogArguments) {
            show(
                activity.fragmentManager,
                newInstance(
                    arguments
                )
            )
        }

        private fun show(
            manager: FragmentManager,
            fragment: PlatformLeaderboardDialogFragment
        ) {
            // A fragment already found under TAG makes this call a no-op, so a second show does
            // not stack another dialog.
            val existing = manager.findFragmentByTag(TAG)
            if (existing != null) {
                return
            }

            // The dialog is added as a tag-only fragment with no container; committing with state
            // loss allowed lets it be shown even after the host saved its state.
            manager.beginTransaction()
                .add(fragment, TAG)
                .commitAllowingStateLoss()
        }

        fun newInstance(arguments: LeaderboardDialogArguments) : PlatformLeaderboardDialogFragment {
            val args = Bundle()
            // Encoded here and decoded in onCreate under the same EXTRA_ARGUMENTS key.
            args.putString(EXTRA_ARGUMENTS, Json.encodeToString(arguments))
            val fragment = PlatformLeaderboardDialogFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * The reflective lookup runs once, and a class that cannot be loaded becomes null instead
         * of an exception.
         */
        private val unityPlayerActivityClass by lazy {
            runCatching {
                Class.forName(UNITY_PLAYER_ACTIVITY_CLASS_NAME)
            }.getOrNull()
        }
    }
}
