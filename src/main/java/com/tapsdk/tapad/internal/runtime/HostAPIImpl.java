/*
 * Bridges numeric-coded host calls from the Dirichlet runtime to Android: HTTP, storage, private
 * files, navigation, downloads, installs, overlays, popups, video, haptics, shake, telemetry,
 * shortcut pinning and per-surface view operations. Most surface work takes a RendererSnapshot on
 * the calling thread and then posts the operation to the main thread. There it runs only if the
 * SurfaceSessionRegistry still maps that surface id to the same renderer. Video handles are tied
 * to a surface and renderer in a lock-guarded map, so player events reach the runtime only while
 * that owner is current. Results and events go back through DirichletRuntime triggers, and
 * release() tears the pieces down in a fixed order.
 */
package com.tapsdk.tapad.internal.runtime;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tapsdk.tapad.internal.observability.AdnTelemetryHost;
import com.tapsdk.tapad.internal.platform.AndroidEnvironmentHost;
import com.tapsdk.tapad.internal.runtime.download.AndroidDownloadHost;
import com.tapsdk.tapad.internal.runtime.download.AndroidDownloadRequest;
import com.tapsdk.tapad.internal.runtime.download.DownloadUtils;
import com.tapsdk.tapad.internal.runtime.file.WasmPrivateFileApi;
import com.tapsdk.tapad.internal.runtime.image.MechanicalImageLoader;
import com.tapsdk.tapad.internal.runtime.install.AndroidInstallHost;
import com.tapsdk.tapad.internal.runtime.plugin.AdCallbackListener;
import com.tapsdk.tapad.internal.runtime.plugin.DefaultViewRenderer;
import com.tapsdk.tapad.internal.runtime.plugin.stub.WasmAdSurfaceHost;
import com.tapsdk.tapad.internal.runtime.shake.ShakeManager;
import com.tapsdk.tapad.internal.runtime.storage.WasmSharedPreferenceApi;
import com.tapsdk.tapad.internal.shortcut.ShortcutPinCallback;
import com.tapsdk.tapad.internal.shortcut.ShortcutPinHandle;
import com.tapsdk.tapad.internal.shortcut.ShortcutPinIcon;
import com.tapsdk.tapad.internal.shortcut.ShortcutPinManager;
import com.tapsdk.tapad.internal.shortcut.ShortcutPinOptions;
import com.tapsdk.tapad.internal.shortcut.ShortcutPinRequest;
import com.tapsdk.tapad.internal.shortcut.ShortcutPinResult;
import com.tapsdk.tapad.internal.shortcut.ShortcutPinSource;
import com.tapsdk.tapad.internal.shortcut.ShortcutPinStatus;
import com.tapsdk.tapad.internal.utils.AdnDeviceManager;
import com.tapsdk.tapad.internal.utils.WXUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostAPIImpl {

    private static final String TAG = "HostAPI";

    /**
     * Lifetime of the single-entry viewQuery cache. A second query for the same surface, handle
     * and renderer within 16 ms of the first reads the stored seven floats instead of blocking on
     * the main thread again.
     */
    private static final long VIEW_QUERY_CACHE_TTL_MS = 16L;

    private static final String CALLBACK_ADN_DEVICE_UPDATED = "onAdnDidUpdated";
    private static final String DOWNLOAD_EXECUTION_PLAN_FIELD = "downloadExecutionPlan";
    private static final int DOWNLOAD_EXECUTION_PLAN_VERSION = 1;
    private static final int NEGOTIATED_DOWNLOAD_CONNECT_TIMEOUT_MS = 30000;
    private static final int NEGOTIATED_DOWNLOAD_READ_TIMEOUT_MS = 60000;
    /**
     * Boundary, in seconds, that normalizeApkExpiry uses to tell a relative URL expiry from an
     * absolute one. Values at or above it are used as they are; smaller values are added to the
     * current time.
     */
    private static final long APK_RELATIVE_EXPIRY_CUTOFF_SECONDS = 946656000L;
    /**
     * Upper bound on the advanced download JSON length, checked before parsing. A longer payload
     * makes downloadStartAdvanced return -1 without building a JSONObject.
     */
    private static final int MAX_ADVANCED_DOWNLOAD_CONFIG_CHARS = 524288;
    /**
     * Returned by downloadStartAdvanced when the execution plan names a version other than
     * DOWNLOAD_EXECUTION_PLAN_VERSION. This keeps a policy rejection distinct from the -1 used for
     * malformed input.
     */
    static final int DOWNLOAD_POLICY_REJECTED = -2;
    /**
     * Sent as both coordinates on the VIDEO_PROGRESS callback when the player reports a retry. The
     * runtime gets the retry on the same channel as progress, marked by -1 values that real
     * progress does not produce.
     */
    private static final int VIDEO_RETRY_PROGRESS_SENTINEL = -1;
    private static final int SHAKE_CONFIG = 0;
    private static final int SHAKE_START = 1;
    private static final int SHAKE_STOP = 2;
    private static final int SHAKE_RESET = 3;
    private static final int SHAKE_IS_ACTIVE = 4;
    private static final int HAPTIC_VIBRATE = 1;
    private static final int HAPTIC_VIBRATE_CANCEL = 2;

    private static final int NAV_OPEN_URL = 0;
    private static final int NAV_OPEN_APP_STORE = 1;
    private static final int NAV_OPEN_DEEP_LINK = 2;
    private static final int NAV_OPEN_APP = 4;
    private static final int NAV_IS_INSTALLED = 5;
    private static final int NAV_SHOW_TOAST = 7;
    private static final int NAV_GET_FEATURE_FLAG_I32 = 8;
    private static final int NAV_OPEN_MINI_PROGRAM = 9;
    private static final int NAV_PIN_SHORTCUT = 10;

    private static final String SHORTCUT_ERROR_CANNOT_CREATE = "Shortcut cannot be created.";
    private static final String SHORTCUT_ERROR_PIN_NOT_COMPLETED = "Shortcut pinning was not completed.";
    private static final long SHORTCUT_FOCUS_FALLBACK_DELAY_MS = 1500L;

    /**
     * Holds what surfaceCreate and surfaceAttach need for one surface id. The caller activity is
     * held weakly, and callerActivityRequired records whether one was supplied, so a collected
     * activity makes attach fail instead of quietly falling back to the application context.
     */
    public static final class AdSurfaceBinding {
        final WasmModule module;
        final Object adImpl;
        final AdCallbackListener callbackListener;
        final boolean callerActivityRequired;
        final WeakReference<Activity> callerActivity;

        public AdSurfaceBinding(
            WasmModule module,
            Object adImpl,
            AdCallbackListener callbackListener,
            Activity callerActivity
        ) {
            this.module = module;
            this.adImpl = adImpl;
            this.callbackListener = callbackListener;
            this.callerActivityRequired = callerActivity != null;
            this.callerActivity = new WeakReference<>(callerActivity);
        }
    }

    public interface DownloadInteractionReporter {
        void report(JSONObject payload, int interactionType);
    }

    private final Context mContext;
    private final AndroidEnvironmentHost mEnvironmentHost;
    private final SurfaceSessionRegistry mSurfaceSessions;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final VideoPlayer mVideoPlayer;
    private final AssetTransferExecutor mAssetTransferExecutor;
    /**
     * Bindings keyed by surface id, written by registerAdSurface and read by surfaceCreate and
     * surfaceAttach. The SparseArray itself is the lock, because reads happen from the caller
     * thread and from inside runOnMainSync.
     */
    private final SparseArray<AdSurfaceBinding> mAdSurfaceBindings = new SparseArray<>();
    private final Object mVideoOwnerLock = new Object();
    /**
     * Maps a video handle to the surface and renderer that created it; guarded by mVideoOwnerLock.
     * Every player callback, control and query checks this map, so a handle whose surface was
     * destroyed or re-rendered stops reaching the runtime.
     */
    private final SparseArray<VideoOwner> mVideoOwnersByHandle = new SparseArray<>();
    private final AndroidDownloadHost mDownloadHost;
    private final DownloadInteractionReporter mDownloadInteractionReporter;
    private final AndroidInstallHost mInstallHost;
    private final Object mShortcutIconTargetLock = new Object();
    /**
     * Image requests for shortcut icons still in flight. Holding them here keeps the requests
     * reachable until their callback runs, and lets release() cancel the pending ones.
     */
    private final List<MechanicalImageLoader.Request> mShortcutIconTargets = new ArrayList<>();
    private final Object mShortcutPinSessionLock = new Object();
    /**
     * Shortcut pin sessions not yet completed. release() drains this list to cancel platform
     * requests and focus-fallback timers that are still outstanding.
     */
    private final List<ShortcutPinSession> mShortcutPinSessions = new ArrayList<>();
    /**
     * Next overlay id, handed out on the caller thread by allocateOverlayId. It is reset to 1 by
     * release().
     */
    private int mNextOverlayId = 1;
    private final HttpClient mHttpClient = HttpClient.getInstance();
    private final CallbackRegistry mCallbackRegistry = CallbackRegistry.getInstance();
    /**
     * When non-empty, httpRequest allows only HTTPS requests to these lowercase hosts. Volatile,
     * so a reader on any thread sees the whole set that was assigned.
     */
    private volatile Set<String> mPreviewHttpAllowedHosts = Collections.emptySet();

    /**
     * Last touch-down position in tenths of a dp, or -1 when none is pending. Touch listeners
     * write it, and the click callback reads it and then resets both values.
     */
    private int mLastTouchXDp10 = -1;
    private int mLastTouchYDp10 = -1;

    /**
     * The fields below form the single-entry cache for viewQuery. Together, surface id, handle and
     * renderer identity must all match, and the entry must be younger than
     * VIEW_QUERY_CACHE_TTL_MS.
     */
    private int mViewQueryCacheSurfaceId = -1;
    private int mViewQueryCacheHandle = -1;
    private ViewRenderer mViewQueryCacheRenderer;
    private long mViewQueryCacheTimeMs;
    private final float[] mViewQueryCachePayload = new float[7];

    /**
     * The vibrator that currently has a repeating waveform running, and the delayed runnable that
     * will cancel it. Both are touched only on the main thread through cancelHapticVibrationNow
     * and the posted vibration task.
     */
    private Vibrator mHapticVibrator;
    private Runnable mHapticCancelRunnable;
    /**
     * Created lazily on the main thread the first time a shake config arrives; it stays null until
     * then. SHAKE_START reports false while it is null.
     */
    private ShakeManager mShakeManager;

    public HostAPIImpl(Context context, SurfaceSessionRegistry surfaceSessions) {
        this(context, surfaceSessions, null);
    }

    /**
     * Builds the helpers that depend on the Context, then installs the video and HTTP callbacks.
     * The callbacks are wired last so that the maps and handlers they read already exist. The
     * reporter may be null, in which case download interactions go directly to the runtime.
     */
    public HostAPIImpl(
        Context context,
        SurfaceSessionRegistry surfaceSessions,
        DownloadInteractionReporter downloadInteractionReporter
    ) {
        mContext = context;
        mSurfaceSessions = surfaceSessions;
        mVideoPlayer = new VideoPlayer(context);
        mDownloadHost = AndroidDownloadHost.get(context);
        mDownloadInteractionReporter = downloadInteractionReporter;
        mInstallHost = new AndroidInstallHost(context, mMainHandler);
        mEnvironmentHost = new AndroidEnvironmentHost(context);
        // Asset transfer results are handed to the runtime as raw bytes through submitAssetFact.
        // This object does not read or interpret them.
        mAssetTransferExecutor = new AssetTransferExecutor(
            mContext,
            bytes -> DirichletRuntime.getInstance().submitAssetFact(bytes)
        );
        initVideoPlayer();
        initHttpClient();
    }

    /**
     * A snapshot stays alive only while the registry still returns the very same renderer object
     * for its surface id. A surface that was destroyed, or recreated with a new renderer, fails
     * this identity check.
     */
    private boolean isRendererAlive(RendererSnapshot snapshot) {
        return snapshot != null && snapshot.renderer != null
            && mSurfaceSessions.rendererForSurface(snapshot.surfaceId) == snapshot.renderer;
    }

    /**
     * Defers the operation to the main thread and re-checks liveness there. An operation queued
     * before a surface was torn down therefore never touches the old renderer.
     */
    private void postToRenderer(RendererSnapshot snapshot, RendererOperation operation) {
        mMainHandler.post(() -> {
            if (isRendererAlive(snapshot))
                operation.run(snapshot.renderer);
        });
    }

    /**
     * Unlike postToRenderer, this skips the liveness check. A destroy request accepted while the
     * surface was live still reaches the captured renderer even if the surface has gone by the
     * time the main thread runs it.
     */
    private void postAcceptedTeardownToRenderer(RendererSnapshot snapshot, RendererOperation operation) {
        mMainHandler.post(() -> operation.run(snapshot.renderer));
    }

    /**
     * Checks in two steps. First, the handle must still map to this exact owner object; the owner
     * is identity-compared under the lock. Second, outside the lock, the owner's renderer must
     * still be the one registered for its surface.
     */
    private boolean isVideoOwnerAlive(VideoOwner owner, int handle) {
        if (owner == null) return false;
        synchronized (mVideoOwnerLock) {
            if (mVideoOwnersByHandle.get(handle) != owner) return false;
        }
        return mSurfaceSessions.rendererForSurface(owner.surfaceId) == owner.renderer;
    }

    private boolean isVideoOwnerAlive(int handle) {
        VideoOwner owner;
        synchronized (mVideoOwnerLock) {
            owner = mVideoOwnersByHandle.get(handle);
        }
        return isVideoOwnerAlive(owner, handle);
    }

    /**
     * Stricter than isVideoOwnerAlive in one respect: the stored owner must match both the surface
     * id and the renderer of the given snapshot. It does not consult the surface registry.
     */
    private boolean isVideoOwnedBySnapshot(int handle, RendererSnapshot snapshot) {
        if (snapshot == null) return false;
        synchronized (mVideoOwnerLock) {
            VideoOwner owner = mVideoOwnersByHandle.get(handle);
            return owner != null
                && owner.surfaceId == snapshot.surfaceId
                && owner.renderer == snapshot.renderer;
        }
    }

    /**
     * Ignores negative handles and snapshots without a renderer. A later put for the same handle
     * replaces the earlier owner.
     */
    private void setVideoOwner(int handle, RendererSnapshot snapshot) {
        if (handle < 0 || snapshot == null || snapshot.renderer == null) return;
        synchronized (mVideoOwnerLock) {
            mVideoOwnersByHandle.put(handle, new VideoOwner(snapshot.surfaceId, snapshot.renderer));
        }
    }

    /**
     * Removes the entry only when both surface id and renderer match. A stale cleanup therefore
     * cannot drop an owner that has since been re-registered for a different renderer.
     */
    private boolean removeVideoOwnerIfMatches(int handle, int surfaceId, ViewRenderer renderer) {
        synchronized (mVideoOwnerLock) {
            VideoOwner owner = mVideoOwnersByHandle.get(handle);
            if (owner == null
                || owner.surfaceId != surfaceId
                || owner.renderer != renderer)
            {
                return false;
            }
            mVideoOwnersByHandle.remove(handle);
            return true;
        }
    }

    private boolean removeVideoOwnerIfMatches(int handle, RendererSnapshot snapshot) {
        if (snapshot == null) return false;
        return removeVideoOwnerIfMatches(handle, snapshot.surfaceId, snapshot.renderer);
    }

    private boolean removeVideoOwnerIfMatchesRenderer(int handle, ViewRenderer renderer) {
        synchronized (mVideoOwnerLock) {
            VideoOwner owner = mVideoOwnersByHandle.get(handle);
            if (owner == null || owner.renderer != renderer) return false;
            mVideoOwnersByHandle.remove(handle);
            return true;
        }
    }

    /**
     * Returns the removed owner, or null when there is no entry, the surface id is negative, or
     * the surface differs. The caller uses the returned renderer to detach the view afterwards.
     */
    private VideoOwner removeVideoOwnerForSurface(int surfaceId, int handle) {
        synchronized (mVideoOwnerLock) {
            VideoOwner owner = mVideoOwnersByHandle.get(handle);
            if (!matchesSurface(owner, surfaceId)) return null;
            mVideoOwnersByHandle.remove(handle);
            return owner;
        }
    }

    private VideoOwner videoOwnerForSurface(int surfaceId, int handle) {
        synchronized (mVideoOwnerLock) {
            VideoOwner owner = mVideoOwnersByHandle.get(handle);
            return matchesSurface(owner, surfaceId) ? owner : null;
        }
    }

    private boolean matchesSurface(VideoOwner owner, int surfaceId) {
        return owner != null
            && surfaceId >= 0
            && owner.surfaceId == surfaceId;
    }

    /**
     * Destroys the player instance and drops every callback registered for the handle. Any
     * callback the player fires afterwards for this handle finds no callback id.
     */
    private void destroyVideoHandleNow(int handle) {
        mVideoPlayer.destroy(handle);
        mCallbackRegistry.unregisterAll(handle);
    }

    private void destroyVideoHandleAndDetachView(int handle, ViewRenderer renderer) {
        destroyVideoHandleNow(handle);
        if (renderer != null)
            renderer.detachVideoView(handle);
    }

    /**
     * Destroys the handle only if the given renderer still owns it. Runs inline on the main thread
     * and is posted from any other thread, since the player is driven from the main thread.
     */
    private void destroyVideoForRenderer(int handle, ViewRenderer renderer) {
        Runnable cleanup = () -> {
            if (removeVideoOwnerIfMatchesRenderer(handle, renderer))
                destroyVideoHandleNow(handle);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            cleanup.run();
        } else {
            mMainHandler.post(cleanup);
        }
    }

    /**
     * Clears the view-query cache for the surface, then collects the matching handles. A null
     * renderer matches every owner on the surface.
     */
    public void releaseVideosForSurface(int surfaceId, ViewRenderer renderer) {
        clearViewQueryCacheForSurface(surfaceId, renderer);
        ArrayList<Integer> handles = new ArrayList<>();
        synchronized (mVideoOwnerLock) {
            // Walks backwards so that removeAt(i) does not shift entries that have not been
            // visited yet.
            for (int i = mVideoOwnersByHandle.size() - 1; i >= 0; i--) {
                VideoOwner owner = mVideoOwnersByHandle.valueAt(i);
                if (owner == null || owner.surfaceId != surfaceId)
                    continue;
                if (renderer != null && owner.renderer != renderer)
                    continue;
                handles.add(mVideoOwnersByHandle.keyAt(i));
                mVideoOwnersByHandle.removeAt(i);
            }
        }
        for (Integer handle : handles) {
            if (handle == null)
                continue;
            // Falls back to the registry's renderer when none was passed. If that also yields
            // null, the player is still destroyed and only the view detach is skipped.
            ViewRenderer viewRenderer = renderer != null
                ? renderer
                : mSurfaceSessions.rendererForSurface(surfaceId);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                destroyVideoHandleAndDetachView(handle, viewRenderer);
            } else {
                mMainHandler.post(() -> destroyVideoHandleAndDetachView(handle, viewRenderer));
            }
        }
    }

    /**
     * Returns null for a negative id, a surface that is not live, or a session without a renderer.
     * Every view, overlay and video entry point treats null as "no such surface".
     */
    private RendererSnapshot rendererSnapshot(int surfaceId) {
        if (surfaceId < 0) return null;
        SurfaceSession session = mSurfaceSessions.getLive(surfaceId);
        if (session == null) return null;
        ViewRenderer renderer = session.renderer();
        if (renderer == null) return null;
        return new RendererSnapshot(surfaceId, renderer, session.instanceId());
    }

    private void clearViewQueryCache() {
        mViewQueryCacheSurfaceId = -1;
        mViewQueryCacheHandle = -1;
        mViewQueryCacheRenderer = null;
        mViewQueryCacheTimeMs = 0;
    }

    /**
     * Clears the cache only if it belongs to this surface and, when a renderer is given, to that
     * renderer too. A cache entry for a newer renderer on the same id survives.
     */
    private void clearViewQueryCacheForSurface(int surfaceId, ViewRenderer renderer) {
        if (mViewQueryCacheSurfaceId != surfaceId) return;
        if (renderer != null && mViewQueryCacheRenderer != renderer) return;
        clearViewQueryCache();
    }

    private void initVideoPlayer() {
        // Progress and duration are scaled by 1000 before being sent as integer coordinates. For
        // example, progress 2.5 and duration 30.0 become 2500 and 30000.
        mVideoPlayer.setProgressCallback((handle, progress, duration) -> {
            if (!isVideoOwnerAlive(handle)) return;
            Integer callbackId = mCallbackRegistry.get(handle, CallbackRegistry.CallbackType.VIDEO_PROGRESS);
            if (callbackId != null)
                DirichletRuntime.getInstance().triggerCallbackWithCoords(callbackId, (int)(progress * 1000),
                    (int)(duration * 1000));
        });

        mVideoPlayer.setCompleteCallback((handle) -> {
            if (!isVideoOwnerAlive(handle)) return;
            triggerRegisteredCallback(
                handle,
                CallbackRegistry.CallbackType.VIDEO_COMPLETE,
                videoCallbackPayload(handle, null)
            );
        });

        // Only the player's "what" code goes into the payload as "code"; the extra value is not
        // forwarded.
        mVideoPlayer.setErrorCallback((handle, what, extra) -> {
            if (!isVideoOwnerAlive(handle)) return;
            triggerRegisteredCallback(
                handle,
                CallbackRegistry.CallbackType.VIDEO_ERROR,
                videoCallbackPayload(handle, what)
            );
        });

        mVideoPlayer.setRetryCallback((handle, what, extra) -> {
            if (!isVideoOwnerAlive(handle)) return;
            Integer callbackId = mCallbackRegistry.get(handle, CallbackRegistry.CallbackType.VIDEO_PROGRESS);
            if (callbackId != null)
                DirichletRuntime.getInstance().triggerCallbackWithCoords(
                    callbackId,
                    VIDEO_RETRY_PROGRESS_SENTINEL,
                    VIDEO_RETRY_PROGRESS_SENTINEL
                );
        });

        mVideoPlayer.setPreparedCallback((handle) -> {
            if (!isVideoOwnerAlive(handle)) return;
            triggerRegisteredCallback(
                handle,
                CallbackRegistry.CallbackType.VIDEO_READY,
                videoCallbackPayload(handle, null)
            );
        });

        // Width and height are forwarded unchanged as the two coordinates of the size callback.
        mVideoPlayer.setSizeCallback((handle, width, height) -> {
            if (!isVideoOwnerAlive(handle)) return;
            Integer callbackId = mCallbackRegistry.get(handle, CallbackRegistry.CallbackType.VIDEO_SIZE_CHANGED);
            if (callbackId != null)
                DirichletRuntime.getInstance().triggerCallbackWithCoords(callbackId, width, height);
        });

        mVideoPlayer.setFirstFrameCallback((handle) -> {
            if (!isVideoOwnerAlive(handle)) return;
            triggerRegisteredCallback(
                handle,
                CallbackRegistry.CallbackType.VIDEO_FIRST_FRAME,
                videoCallbackPayload(handle, null)
            );
        });
    }

    private void triggerRegisteredCallback(
        int handle,
        CallbackRegistry.CallbackType type,
        String payload
    ) {
        Integer callbackId = mCallbackRegistry.get(handle, type);
        if (callbackId != null) {
            DirichletRuntime.getInstance().triggerCallback(callbackId, payload);
        }
    }

    /**
     * Builds {"handle":h} and adds "code" only when an error code is given. If JSON building
     * throws, the payload falls back to "{}".
     */
    private static String videoCallbackPayload(int handle, Integer errorCode) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("handle", handle);
            if (errorCode != null) {
                payload.put("code", errorCode);
            }
            return payload.toString();
        } catch (JSONException ignored) {
            return "{}";
        }
    }

    private void initHttpClient() {
        mHttpClient.setCallback(new HttpClient.ResponseCallback() {
            @Override
            public void onComplete(
                int requestId,
                int statusCode,
                int errorCode,
                String errorMessage,
                byte[] body
            ) {
                dispatchHttpResponse(requestId, statusCode, errorCode, errorMessage, body);
            }
        });
    }

    /**
     * Non-positive request ids are dropped. A null message becomes "" and a null body becomes an
     * empty array, so the runtime always receives non-null values.
     */
    private void dispatchHttpResponse(
        int requestId,
        int statusCode,
        int errorCode,
        String errorMessage,
        byte[] body
    ) {
        if (requestId <= 0) return;
        DirichletRuntime.getInstance().dispatchHttpResponse(
            requestId,
            statusCode,
            errorCode,
            errorMessage != null ? errorMessage : "",
            body != null ? body : new byte[0]
        );
    }

    /**
     * Always returns false and leaves the allowed-host set unchanged.
     */
    public boolean configurePreviewHttpAllowedHosts(List<String> hosts) {
        return false;
    }

    /**
     * With an empty allow-list, every request goes straight to the HTTP client. When the list is
     * not empty, a rejected request is answered synchronously through dispatchHttpResponse with
     * status 6 and an empty body. The request id is returned either way.
     */
    public int httpRequest(int method, String url, String headers, byte[] body, int requestId) {
        Set<String> allowedHosts = mPreviewHttpAllowedHosts;
        if (!allowedHosts.isEmpty()) {
            HttpUrl parsedUrl = HttpUrl.parse(url);
            String host = parsedUrl == null ? "" : parsedUrl.host().toLowerCase(Locale.US);
            // Preview mode only allows HTTPS requests to the configured hosts.
            if (parsedUrl == null || !"https".equals(parsedUrl.scheme()) || !allowedHosts.contains(host)) {
                dispatchHttpResponse(requestId, 6, 0, "", new byte[0]);
                return requestId;
            }
        }
        mHttpClient.request(requestId, method, url, headers, body);
        return requestId;
    }

    public int httpCancel(int requestId) {
        return mHttpClient.cancel(requestId);
    }

    /**
     * Answers capability queries by numeric id. Some ids are fixed 1 or 0. Others check a
     * permission, the accelerometer feature, install permission through the install host, or
     * return the platform SDK level. Unknown ids return -1. For id 12, platforms before API 33
     * report 1 without checking the notification permission.
     */
    public int capability(int capabilityId, String argument) {
        switch (capabilityId) {
            case 1:
                return hostFeatureBitset();
            case 2:
                return 0;
            case 10:
                return 1;
            case 11:
                return hasPermission(Manifest.permission.VIBRATE) ? 1 : 0;
            case 12:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return 1;
                return hasPermission(Manifest.permission.POST_NOTIFICATIONS) ? 1 : 0;
            case 13:
                return 1;
            case 14:
                return 1;
            case 15:
                return mContext.getPackageManager().hasSystemFeature("android.hardware.sensor.accelerometer") ? 1 : 0;
            case 16:
                return 1;
            case 17:
                return mInstallHost.canRequestPackageInstalls() ? 1 : 0;
            case 18:
                return 1;
            case 19:
                return Build.VERSION.SDK_INT;
            case 20:
                return 1;
            default:
                return -1;
        }
    }

    private int hostFeatureBitset() {
        return 0x0000DFFF;
    }

    /**
     * Any exception from the permission check is reported as not granted.
     */
    private boolean hasPermission(String permission) {
        try {
            return mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public void registerAdSurface(
        int surfaceId,
        WasmModule module,
        Object adImpl,
        AdCallbackListener callbackListener
    ) {
        registerAdSurface(surfaceId, module, adImpl, callbackListener, null);
    }

    /**
     * Ignores negative surface ids and null modules. A second registration for the same surface id
     * replaces the first.
     */
    public void registerAdSurface(
        int surfaceId,
        WasmModule module,
        Object adImpl,
        AdCallbackListener callbackListener,
        Activity callerActivity
    ) {
        if (surfaceId < 0 || module == null) return;
        synchronized (mAdSurfaceBindings) {
            mAdSurfaceBindings.put(surfaceId, new AdSurfaceBinding(
                module,
                adImpl,
                callbackListener,
                callerActivity
            ));
        }
    }

    public void unregisterAdSurface(int surfaceId) {
        synchronized (mAdSurfaceBindings) {
            mAdSurfaceBindings.remove(surfaceId);
        }
    }

    /**
     * Error codes: -2 for a negative id, -3 when no binding or module is registered, and -4 when
     * WasmAdSurfaceHost.create throws. Otherwise it returns whatever create returns.
     */
    public int surfaceCreate(int surfaceId, String configJson) {
        if (surfaceId < 0) return -2;
        AdSurfaceBinding binding;
        synchronized (mAdSurfaceBindings) {
            binding = mAdSurfaceBindings.get(surfaceId);
        }
        if (binding == null || binding.module == null) return -3;
        try {
            return WasmAdSurfaceHost.create(
                mContext,
                surfaceId,
                binding.module,
                binding.adImpl,
                binding.callbackListener,
                configJson
            );
        } catch (Throwable ignored) {
            return -4;
        }
    }

    /**
     * Runs on the main thread and blocks the caller. The binding is looked up by the surface id,
     * as registerAdSurface stored it.
     */
    public int surfaceAttach(int surfaceId, int parentViewId, String configJson) {
        if (surfaceId < 0) return -2;
        // A null result (the task threw, or the wait was interrupted) is turned into -4 below.
        Integer result = runOnMainSync(() -> {
            try {
                SurfaceSession session = mSurfaceSessions.getLive(surfaceId);
                if (session == null) return -3;
                AdSurfaceBinding binding;
                synchronized (mAdSurfaceBindings) {
                    binding = mAdSurfaceBindings.get(surfaceId);
                }
                if (binding == null) return -3;
                Context attachContext = mContext;
                // When the binding was registered with an activity, that activity must still be
                // reachable and usable; otherwise attach fails with -3. Without one, the
                // application context is used.
                if (binding.callerActivityRequired) {
                    Activity callerActivity = binding.callerActivity.get();
                    if (!WasmAdSurfaceHost.isActivityUsable(callerActivity)) return -3;
                    attachContext = callerActivity;
                }
                return WasmAdSurfaceHost.attach(
                    attachContext,
                    surfaceId,
                    parentViewId,
                    configJson
                ) ? 0 : -3;
            } catch (Throwable ignored) {
                return -4;
            }
        });
        int resultCode = result != null ? result : -4;
        // Only a successful attach schedules the fallback display-spec refresh, and only while the
        // session is still live at that moment.
        if (resultCode == 0) {
            SurfaceSession session = mSurfaceSessions.getLive(surfaceId);
            if (session != null) retainFallbackDisplaySpecAsync(session);
        }
        return resultCode;
    }

    /**
     * Reports -2 when the surface is not live. Otherwise it returns 0 without applying the config.
     */
    public int surfaceUpdate(int surfaceId, String configJson) {
        if (!mSurfaceSessions.isLive(surfaceId)) return -2;
        return 0;
    }

    /**
     * Prefers the runtime queue and rechecks isAlive when the task runs. If the queue does not
     * accept the task, the refresh runs inline on the current thread, but still only for a live
     * session.
     */
    private void retainFallbackDisplaySpecAsync(SurfaceSession session) {
        boolean submitted = DirichletRuntime.getInstance().runOnRuntimeQueue(() -> {
            if (session.isAlive()) session.refreshFallbackDisplaySpecFromCore();
        });
        if (!submitted && session.isAlive()) session.refreshFallbackDisplaySpecFromCore();
    }

    public int surfaceDestroy(int surfaceId) {
        if (surfaceId < 0) return -2;
        // The renderer is captured before destroySurface, because after destruction the registry
        // no longer resolves it. The captured renderer lets overlay and video cleanup reach the
        // views of the surface that was just removed.
        SurfaceSession closingSession = mSurfaceSessions.get(surfaceId);
        ViewRenderer renderer = closingSession != null ? closingSession.renderer() : null;
        SurfaceSession session = mSurfaceSessions.destroySurface(surfaceId, true);
        if (session == null) return -3;
        releaseOverlaysForSurface(surfaceId, renderer);
        releaseVideosForSurface(surfaceId, renderer);
        return 0;
    }

    /**
     * Releases overlays and videos for each of the instance's sessions while they can still be
     * resolved, then asks the registry to destroy them.
     */
    public void destroySurfacesForInstance(int instanceId) {
        for (SurfaceSession session : mSurfaceSessions.sessionsForInstance(instanceId)) {
            if (session == null) continue;
            releaseOverlaysForSurface(session.surfaceId(), session.renderer());
            releaseVideosForSurface(session.surfaceId(), session.renderer());
        }
        mSurfaceSessions.destroySurfacesForInstance(instanceId);
    }

    /**
     * The delivery store gets the first look. Integer.MIN_VALUE means it did not handle the
     * operation, and the call falls through to shared preferences.
     */
    public int storage(int op, String key, byte[] data) {
        int deliveryAssignment = RuntimeDeliveryStore.handleAssignmentStorage(mContext, op, key, data);
        if (deliveryAssignment != Integer.MIN_VALUE)
            return deliveryAssignment;
        return WasmSharedPreferenceApi.call(mContext, op, key, data);
    }

    /**
     * Open-type actions (URL, store, deep link, app, mini program, unknown) report their outcome
     * through dispatchInteractionOpenResult before returning. Installed check, toast, feature flag
     * and shortcut pinning return directly without that report; shortcut pinning dispatches its
     * own interaction later. The feature-flag case parses the payload as an int and returns 0 when
     * parsing fails.
     */
    public int navigate(int action, String url, String payload) {
        int result;
        switch (action) {
            case NAV_OPEN_URL:
                result = openUrl(url) ? 1 : 0;
                break;
            case NAV_OPEN_APP_STORE:
                result = openAppStore(url) ? 1 : 0;
                break;
            case NAV_OPEN_DEEP_LINK:
                result = openDeepLink(url, payload) ? 1 : 0;
                break;
            case NAV_OPEN_APP:
                result = openApp(url) ? 1 : 0;
                break;
            case NAV_IS_INSTALLED:
                return isPackageInstalled(url) ? 1 : 0;
            case NAV_SHOW_TOAST:
                return showToast(url) ? 1 : 0;
            case NAV_GET_FEATURE_FLAG_I32: {
                try {
                    return Integer.parseInt(payload);
                } catch (Throwable ignored) {
                    return 0;
                }
            }
            case NAV_OPEN_MINI_PROGRAM:
                result = openMiniProgram(url) ? 1 : 0;
                break;
            case NAV_PIN_SHORTCUT:
                return pinShortcut(url, payload);
            default:
                result = -1;
                break;
        }
        dispatchInteractionOpenResult(payload, result);
        return result;
    }

    /**
     * Op 0 starts a plain download from the payload with a fixed notification title and completion
     * token 0, so no install event follows. Op 1 uses the JSON configuration path. Pause, resume
     * and cancel return 0 whatever the task state. Unknown ops return -1.
     */
    public int download(int op, String payload, int taskId) {
        switch (op) {
            case 0:
                return mDownloadHost.start(
                    payload,
                    taskId,
                    new AndroidDownloadHost.NotificationSpec("下载中"),
                    runtimeDownloadObserver(0)
                );
            case 1:
                return downloadStartAdvanced(payload, taskId);
            case 2:
                mDownloadHost.pause(taskId);
                return 0;
            case 3:
                mDownloadHost.resume(taskId);
                return 0;
            case 4:
                mDownloadHost.cancel(taskId);
                return 0;
            default:
                return -1;
        }
    }

    /**
     * Order matters. URL normalization and the file-name check run before the execution plan is
     * parsed. So a malformed URL list yields -1 even when the plan version would also be rejected
     * with DOWNLOAD_POLICY_REJECTED.
     */
    private int downloadStartAdvanced(String payload, int taskId) {
        if (payload == null || payload.length() > MAX_ADVANCED_DOWNLOAD_CONFIG_CHARS)
            return -1;
        try {
            JSONObject config = new JSONObject(payload);
            AdvancedDownloadUrls negotiatedUrls = normalizeAdvancedDownloadUrls(config);
            if (!hasSafeAdvancedDownloadFileName(config))
                return -1;
            int installCompletionToken = parseDownloadCompletionToken(config);
            AndroidDownloadRequest.Builder builder = new AndroidDownloadRequest.Builder()
                .targetDirectory(mDownloadHost.getDefaultDirectory().getAbsolutePath());
            // Each kept URL is added with its normalized deadline; the two lists are the same
            // length.
            for (int i = 0; i < negotiatedUrls.urls.size(); i++) {
                builder.url(negotiatedUrls.urls.get(i), negotiatedUrls.deadlines.get(i));
            }
            // A URL list turns resumable off, and the explicit "resumable" key below is ignored in
            // that case.
            if (negotiatedUrls.rawList) {
                builder.resumable(false);
            }
            if (config.has("fileName")) builder.fileName(config.getString("fileName"));
            if (config.has("md5")) builder.md5(config.getString("md5"));
            if (config.has("expectedSize")) builder.expectedSize(config.getLong("expectedSize"));
            if (config.has("apkVerifyType")) builder.apkVerifyType(config.getInt("apkVerifyType"));
            if (config.has("resumable") && !negotiatedUrls.rawList) {
                builder.resumable(config.getBoolean("resumable"));
            }
            if (config.has("connectTimeout")) {
                builder.connectTimeout(config.getInt("connectTimeout"));
            }
            if (config.has("readTimeout")) {
                builder.readTimeout(config.getInt("readTimeout"));
            }
            if (config.has("maxRetries")) builder.maxRetries(config.getInt("maxRetries"));
            if (config.has("headers")) {
                JSONObject headers = config.getJSONObject("headers");
                Iterator<String> headerNames = headers.keys();
                while (headerNames.hasNext()) {
                    String headerName = headerNames.next();
                    builder.header(headerName, headers.getString(headerName));
                }
            }
            // Whenever expiries are involved, the negotiated limits override the timeouts set
            // above. For example, connectTimeout 90000 becomes 30000, 5000 stays 5000, and 0, a
            // negative value or a missing key becomes 30000. readTimeout is capped at 60000 the
            // same way.
            if (negotiatedUrls.rawExpiryProvided) {
                builder.connectTimeout(boundedPositiveTimeout(
                    config.optInt("connectTimeout", NEGOTIATED_DOWNLOAD_CONNECT_TIMEOUT_MS),
                    NEGOTIATED_DOWNLOAD_CONNECT_TIMEOUT_MS
                ));
                builder.readTimeout(boundedPositiveTimeout(
                    config.optInt("readTimeout", NEGOTIATED_DOWNLOAD_READ_TIMEOUT_MS),
                    NEGOTIATED_DOWNLOAD_READ_TIMEOUT_MS
                ));
            }
            int result = mDownloadHost.start(
                builder.build(),
                taskId,
                new AndroidDownloadHost.NotificationSpec(
                    config.optString("title", "下载中"),
                    config.optString("iconUrl", "")
                ),
                runtimeDownloadObserver(installCompletionToken)
            );
            // The interaction is reported after start, with the start result. Reporting failures
            // are swallowed so they cannot change the return value.
            reportDownloadInteractionSafely(config, result);
            return result;
        } catch (UnsupportedDownloadPlanException ignored) {
            return DOWNLOAD_POLICY_REJECTED;
        } catch (Exception ignored) {
            return -1;
        }
    }

    /**
     * Payloads without a positive sessionId are not reported. Without an injected reporter, a
     * result above 0 is sent as status 0, otherwise as status 1, together with the raw result.
     */
    private void reportDownloadInteractionSafely(JSONObject config, int result) {
        int sessionId = config.optInt("sessionId", -1);
        if (sessionId <= 0) return;
        try {
            if (mDownloadInteractionReporter != null) {
                mDownloadInteractionReporter.report(config, result);
            } else {
                dispatchInteraction(new InteractionOwner(
                    sessionId,
                    config.optInt("instanceId", -1),
                    config.optInt("surfaceId", -1)
                ), result > 0 ? 0 : 1, result);
            }
        } catch (Throwable ignored) {
        }
    }

    private static boolean isRuntimeAffineInstanceCallback(String eventType) {
        return "onAdnPlatformEffects".equals(eventType);
    }

    /**
     * An absent plan means token 0, so no install event. A present plan must be an object whose
     * integer "version" equals 1 and whose integer "completionToken" lies in 1..Integer.MAX_VALUE.
     * A different version throws UnsupportedDownloadPlanException; any other problem throws
     * JSONException.
     */
    private static int parseDownloadCompletionToken(JSONObject config)
        throws UnsupportedDownloadPlanException, JSONException
    {
        if (!config.has(DOWNLOAD_EXECUTION_PLAN_FIELD)) return 0;
        Object value = config.get(DOWNLOAD_EXECUTION_PLAN_FIELD);
        if (!(value instanceof JSONObject))
            throw new JSONException("download execution plan must be an object");
        JSONObject plan = (JSONObject) value;
        long version = requireJsonInteger(plan, "version");
        if (version != DOWNLOAD_EXECUTION_PLAN_VERSION)
            throw new UnsupportedDownloadPlanException("unsupported version");
        long token = requireJsonInteger(plan, "completionToken");
        if (token <= 0L || token > Integer.MAX_VALUE)
            throw new JSONException("download completion token is out of range");
        return (int) token;
    }

    /**
     * Accepts only values that org.json parsed as Integer or Long. A value such as 1.0 or "1" is
     * rejected even though it is numerically whole.
     */
    private static long requireJsonInteger(JSONObject object, String name)
        throws JSONException
    {
        Object value = object.get(name);
        if (!(value instanceof Integer) && !(value instanceof Long))
            throw new JSONException(name + " must be an integer");
        return ((Number) value).longValue();
    }

    public static final class UnsupportedDownloadPlanException extends Exception {
        public UnsupportedDownloadPlanException(String message) {
            super(message);
        }
    }

    /**
     * A non-positive request gets the maximum; a positive request is capped by it. For example,
     * (45000, 30000) gives 30000.
     */
    private static int boundedPositiveTimeout(int requested, int maximum) {
        return requested > 0 ? Math.min(requested, maximum) : maximum;
    }

    /**
     * URLs and deadlines are parallel lists that normalizeAdvancedDownloadUrls fills together.
     * rawList means the config used "urls"; rawExpiryProvided means any expiry data was present.
     */
    public static final class AdvancedDownloadUrls {
        final List<String> urls = new ArrayList<>();
        final List<Long> deadlines = new ArrayList<>();
        final boolean rawExpiryProvided;
        final boolean rawList;

        public AdvancedDownloadUrls(boolean rawList, boolean rawExpiryProvided) {
            this.rawList = rawList;
            this.rawExpiryProvided = rawExpiryProvided;
        }
    }

    /**
     * Single-URL mode needs a non-empty "url" and an optional integer "urlExpire"; without it, the
     * deadline is Long.MAX_VALUE. List mode needs equal-length, non-empty "urls" and "urlExpires"
     * arrays, and "url" equal to urls[0]. Entries whose deadline is not after now are dropped. If
     * none remain, it throws.
     */
    private AdvancedDownloadUrls normalizeAdvancedDownloadUrls(JSONObject config) throws JSONException {
        boolean rawList = config.has("urls");
        boolean rawExpiryProvided = rawList || config.has("urlExpire");
        AdvancedDownloadUrls result = new AdvancedDownloadUrls(rawList, rawExpiryProvided);
        long now = System.currentTimeMillis() / 1000L;
        if (!rawList) {
            Object value = config.get("url");
            if (!(value instanceof String) || ((String) value).isEmpty()) {
                throw new JSONException("url must be a non-empty string");
            }
            long deadline = Long.MAX_VALUE;
            if (config.has("urlExpire")) {
                Object expiry = config.get("urlExpire");
                if (!(expiry instanceof Integer) && !(expiry instanceof Long)) {
                    throw new JSONException("urlExpire must be an integer");
                }
                deadline = normalizeApkExpiry(((Number) expiry).longValue(), now);
            }
            if (deadline > now) {
                result.urls.add((String) value);
                result.deadlines.add(deadline);
            }
        } else {
            Object rawUrls = config.get("urls");
            Object rawExpires = config.get("urlExpires");
            if (!(rawUrls instanceof JSONArray) || !(rawExpires instanceof JSONArray))
                throw new JSONException("urls and urlExpires must be arrays");
            JSONArray urls = (JSONArray) rawUrls;
            JSONArray expires = (JSONArray) rawExpires;
            if (urls.length() == 0 || expires.length() != urls.length())
                throw new JSONException("urls must be non-empty with aligned expiries");
            Object legacyUrl = config.get("url");
            if (!(legacyUrl instanceof String) || ((String) legacyUrl).isEmpty())
                throw new JSONException("url must be a non-empty string");
            for (int i = 0; i < urls.length(); i++) {
                Object item = urls.get(i);
                Object expiry = expires.get(i);
                if (!(item instanceof String) || ((String) item).isEmpty()) {
                    throw new JSONException("urls entries must be non-empty strings");
                }
                if (!(expiry instanceof Integer) && !(expiry instanceof Long)) {
                    throw new JSONException("urlExpires entries must be integers");
                }
                // The url/urls[0] match is checked before the expiry filter, so it is enforced
                // even when urls[0] turns out to be expired and is dropped.
                if (i == 0 && !legacyUrl.equals(item)) {
                    throw new JSONException("url must equal urls[0]");
                }
                long deadline = normalizeApkExpiry(((Number) expiry).longValue(), now);
                if (deadline > now) {
                    result.urls.add((String) item);
                    result.deadlines.add(deadline);
                }
            }
        }
        if (result.urls.isEmpty()) {
            throw new JSONException("no valid download URL at Host start time");
        }
        return result;
    }

    /**
     * Values at or above the cutoff are absolute epoch seconds. Smaller values are offsets from
     * now; for example, raw 3600 gives now + 3600, and raw -10 gives a past deadline that the
     * caller drops. The two guards saturate at Long.MAX_VALUE or Long.MIN_VALUE instead of
     * overflowing.
     */
    private static long normalizeApkExpiry(long raw, long now) {
        if (raw >= APK_RELATIVE_EXPIRY_CUTOFF_SECONDS) return raw;
        if (raw > 0L && now > Long.MAX_VALUE - raw) return Long.MAX_VALUE;
        if (raw < 0L && now < Long.MIN_VALUE - raw) return Long.MIN_VALUE;
        return now + raw;
    }

    /**
     * Uses fileName, or failing that the name extracted from the first URL. The name must not
     * contain separators or NUL and must not be "." or "..". After canonicalization, its parent
     * must be the download directory and its name must be unchanged, so a path that resolves
     * elsewhere is refused. Any exception counts as unsafe.
     */
    private boolean hasSafeAdvancedDownloadFileName(JSONObject config) {
        try {
            String requiredName = null;
            if (config.has("fileName")) {
                Object value = config.get("fileName");
                if (!(value instanceof String)) return false;
                requiredName = (String) value;
            }
            if (TextUtils.isEmpty(requiredName)) {
                String candidateUrl = null;
                if (config.has("urls")) {
                    JSONArray urls = config.getJSONArray("urls");
                    if (urls.length() > 0)
                        candidateUrl = urls.getString(0);
                } else if (config.has("url")) {
                    candidateUrl = config.getString("url");
                }
                if (TextUtils.isEmpty(candidateUrl))
                    return true;
                requiredName = DownloadUtils.extractFileName(candidateUrl);
            }
            if (requiredName.contains("/") || requiredName.contains("\\")
                || requiredName.contains("\0") || ".".equals(requiredName)
                || "..".equals(requiredName))
            {
                return false;
            }
            File directory = mDownloadHost.getDefaultDirectory().getCanonicalFile();
            File target = new File(directory, requiredName).getCanonicalFile();
            return directory.equals(target.getParentFile())
                && requiredName.equals(target.getName());
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Maps host download events to runtime event codes: 0 progress, 1 complete, 2 error, 3 paused,
     * 4 resumed, 5 canceled. Progress is sent as a whole percent; for example, 0.427 becomes 42.
     */
    private AndroidDownloadHost.Observer runtimeDownloadObserver(int installCompletionToken) {
        return new AndroidDownloadHost.Observer() {
            @Override
            public void onProgress(int taskId, int handle, float progress, long downloadedBytes, long totalBytes) {
                DirichletRuntime.getInstance().triggerDownloadEvent(0, taskId, handle, (int)(progress * 100), 0);
            }

            @Override
            public void onPaused(int taskId, int handle, float progress) {
                DirichletRuntime.getInstance().triggerDownloadEvent(3, taskId, handle, (int)(progress * 100), 0);
            }

            @Override
            public void onResumed(int taskId, int handle, float progress) {
                DirichletRuntime.getInstance().triggerDownloadEvent(4, taskId, handle, (int)(progress * 100), 0);
            }

            @Override
            public void onComplete(int taskId, int handle, File file) {
                DirichletRuntime runtime = DirichletRuntime.getInstance();
                String filePath = file.getAbsolutePath();
                // With a completion token, the install event carrying the file path is fired
                // first, and its failure is swallowed. After that the path is stored and the
                // completion event is sent with progress 100.
                if (installCompletionToken > 0) {
                    try {
                        runtime.triggerInstallEvent(
                            5,
                            installCompletionToken,
                            0,
                            -1,
                            -1,
                            filePath
                        );
                    } catch (Throwable ignored) {
                    }
                }
                runtime.setDownloadFilePath(handle, filePath);
                runtime.triggerDownloadEvent(1, taskId, handle, 100, 0);
            }

            @Override
            public void onError(int taskId, int handle, int errorCode, String message) {
                DirichletRuntime.getInstance().triggerDownloadEvent(2, taskId, handle, 0, errorCode);
            }

            @Override
            public void onCanceled(int taskId, int handle) {
                DirichletRuntime.getInstance().triggerDownloadEvent(5, taskId, handle, 0, 0);
            }
        };
    }

    public int install(int op, int handle, String arg1, String arg2) {
        return mInstallHost.execute(op, handle, arg1, arg2);
    }

    /**
     * Fails with -2 when the surface has no live renderer. Otherwise, create returns a newly
     * allocated id immediately and the view work is posted. The other ops post their work and
     * return 0. Unknown ops return -1.
     */
    public int overlay(
        int surfaceId,
        int op,
        int overlayId,
        int width,
        int height,
        String options,
        int zIndex
    ) {
        RendererSnapshot snapshot = rendererSnapshot(surfaceId);
        if (snapshot == null) return -2;

        switch (op) {
            case 0: {
                int createdId = allocateOverlayId();
                postToRenderer(
                    snapshot,
                    renderer -> renderer.overlayCreate(createdId, options, zIndex)
                );
                return createdId;
            }
            case 1:
                postToRenderer(
                    snapshot,
                    renderer -> renderer.overlayShow(overlayId, width, height)
                );
                return 0;
            case 2:
                postToRenderer(
                    snapshot,
                    renderer -> renderer.overlayUpdate(overlayId, options)
                );
                return 0;
            case 3: {
                // The dismiss reason comes from options parsed as an int, with 0 used when it is
                // empty or not a number.
                int reason = parseOverlayDismissReason(options);
                postToRenderer(
                    snapshot,
                    renderer -> renderer.overlayDismiss(overlayId, reason)
                );
                return 0;
            }
            case 4:
                postToRenderer(
                    snapshot,
                    renderer -> renderer.overlayDestroy(overlayId)
                );
                return 0;
            default:
                return -1;
        }
    }

    public void assetExecute(byte[] spec) {
        mAssetTransferExecutor.execute(spec);
    }

    public void assetRuntimeShutdown() {
        mAssetTransferExecutor.release();
    }

    /**
     * Op 0 shows the popup and op 1 dismisses it; any other op is posted but does nothing.
     */
    public void popup(int surfaceId, int op, int popupId, int anchorHandle, int width, int height, int contentId) {
        RendererSnapshot snapshot = rendererSnapshot(surfaceId);
        if (snapshot == null) return;
        postToRenderer(snapshot, renderer -> {
            if (op == 0) {
                renderer.popupShow(popupId, anchorHandle, width, height, contentId);
            } else if (op == 1) {
                renderer.popupDismiss(popupId);
            }
        });
    }

    /**
     * Measures directly on the calling thread with the snapshot's renderer. A missing surface
     * returns {0, 0}.
     */
    public float[] measureText(int surfaceId, String text, float maxWidthPx, float fontSizePx, boolean bold) {
        RendererSnapshot snapshot = rendererSnapshot(surfaceId);
        if (snapshot != null) {
            return snapshot.renderer.measureText(text, maxWidthPx, fontSizePx, bold);
        }
        return new float[]{0.0f, 0.0f};
    }

    /**
     * Op 0 is view haptic feedback and op 1 a timed vibration; each returns 1 when scheduled. Op 2
     * cancels a running vibration. Unknown ops return -1.
     */
    public int haptic(int op, String configJson, int arg2) {
        switch (op) {
            case 0:
                return performHapticFeedback(configJson) ? 1 : 0;
            case HAPTIC_VIBRATE:
                return startOptionalVibration(configJson) ? 1 : 0;
            case HAPTIC_VIBRATE_CANCEL:
                cancelHapticVibration();
                return 0;
            default:
                return -1;
        }
    }

    /**
     * Config and stop/reset are posted to the main thread and return 0 at once. Start blocks on
     * the main thread for a real result, and the active check reads the manager directly. Stop and
     * reset are dropped while no manager exists yet.
     */
    public int shake(int op, String configJson, int interactionId) {
        switch (op) {
            case SHAKE_CONFIG:
                shakeConfigImpl(configJson, interactionId);
                return 0;
            case SHAKE_START:
                return shakeStartSync() ? 1 : 0;
            case SHAKE_STOP: {
                ShakeManager manager = mShakeManager;
                if (manager != null) mMainHandler.post(() -> manager.stop());
                return 0;
            }
            case SHAKE_RESET: {
                ShakeManager manager = mShakeManager;
                if (manager != null) mMainHandler.post(() -> manager.reset());
                return 0;
            }
            case SHAKE_IS_ACTIVE:
                return mShakeManager != null && mShakeManager.isStarted() ? 1 : 0;
            default:
                return -1;
        }
    }

    /**
     * The manager is created here on first use, on the main thread. A start queued before this
     * config runs finds no manager and reports 0.
     */
    private void shakeConfigImpl(String configJson, int interactionId) {
        mMainHandler.post(() -> {
            if (mShakeManager == null) mShakeManager = new ShakeManager(mContext);
            mShakeManager.configureFromJson(configJson, interactionId);
        });
    }

    /**
     * Requires the VIBRATE permission and a positive duration_ms; a negative delay_ms is treated
     * as 0. Returns true once the vibration task is scheduled, before it runs.
     */
    @SuppressLint("MissingPermission")
    private boolean startOptionalVibration(String configJson) {
        if (!hasVibratePermission())
            return false;
        try {
            JSONObject config = new JSONObject(configJson != null ? configJson : "{}");
            final int durationMs = config.optInt("duration_ms", 0);
            int delayMs = Math.max(0, config.optInt("delay_ms", 0));
            if (durationMs <= 0)
                return false;
            mMainHandler.postDelayed(() -> {
                if (!hasVibratePermission())
                    return;
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator == null)
                    return;
                // Any earlier vibration and its pending cancel are stopped first, so only one
                // timed vibration is active at a time.
                cancelHapticVibrationNow();
                mHapticVibrator = vibrator;
                try {
                    // The waveform {0, 10000} with repeat index 0 repeats until cancelled. The
                    // posted cancel runnable ends it after durationMs; for example, duration_ms
                    // 300 stops it after 300 ms.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createWaveform(new long[]{0, 10000}, 0));
                    } else {
                        vibrator.vibrate(new long[]{0, 10000}, 0);
                    }
                    mHapticCancelRunnable = this::cancelHapticVibrationNow;
                    mMainHandler.postDelayed(mHapticCancelRunnable, durationMs);
                } catch (Throwable ignored) {
                    cancelHapticVibrationNow();
                }
            }, delayMs);
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Needs a live surface and a non-negative view handle; the feedback constant defaults to
     * KEYBOARD_TAP. The view is looked up only when the delayed task runs, after rechecking that
     * the renderer is still live.
     */
    private boolean performHapticFeedback(String configJson) {
        try {
            JSONObject config = new JSONObject(configJson != null ? configJson : "{}");
            int surfaceId = config.optInt("surface_id", -1);
            int viewHandle = config.optInt("handle", -1);
            int delayMs = Math.max(0, config.optInt("delay_ms", 0));
            int feedbackType = config.optInt(
                "feedback",
                HapticFeedbackConstants.KEYBOARD_TAP
            );
            RendererSnapshot snapshot = rendererSnapshot(surfaceId);
            if (snapshot == null || viewHandle < 0)
                return false;
            mMainHandler.postDelayed(() -> {
                if (!isRendererAlive(snapshot))
                    return;
                View view = snapshot.renderer.getView(viewHandle);
                if (view == null)
                    return;
                try {
                    view.performHapticFeedback(feedbackType);
                } catch (Throwable ignored) {
                }
            }, delayMs);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Uses checkCallingOrSelfPermission, whereas capability() uses checkSelfPermission.
     */
    private boolean hasVibratePermission() {
        try {
            return mContext.checkCallingOrSelfPermission(Manifest.permission.VIBRATE)
                == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private void cancelHapticVibration() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            cancelHapticVibrationNow();
        } else {
            mMainHandler.post(this::cancelHapticVibrationNow);
        }
    }

    /**
     * Removes the pending cancel runnable before cancelling the vibrator, so a stale runnable
     * cannot later cancel a newer vibration.
     */
    @SuppressLint("MissingPermission")
    private void cancelHapticVibrationNow() {
        if (mHapticCancelRunnable != null) {
            mMainHandler.removeCallbacks(mHapticCancelRunnable);
            mHapticCancelRunnable = null;
        }
        Vibrator vibrator = mHapticVibrator;
        if (vibrator != null) {
            try {
                vibrator.cancel();
            } catch (Throwable ignored) {
            }
            mHapticVibrator = null;
        }
    }

    /**
     * Only op 0 reports anything; other ops and empty event names are ignored. Errors from parsing
     * or reporting are swallowed.
     */
    public void track(int op, String eventName, String params) {
        if (eventName == null || eventName.isEmpty()) return;
        switch (op) {
            case 0:
                try {
                    AdnTelemetryHost.report(eventName, parseTrackPayload(params));
                } catch (Throwable ignored) {
                }
                break;
        }
    }

    /**
     * Converts a JSON object to a flat map. Null and JSON-null values are dropped, Float values
     * become Double, and nested arrays or objects are stored as their JSON text. Empty or
     * unparsable input yields an empty map.
     */
    private static Map<String, Object> parseTrackPayload(String rawPayload) {
        if (rawPayload == null || rawPayload.isEmpty())
            return new HashMap<>();
        try {
            JSONObject object = new JSONObject(rawPayload);
            HashMap<String, Object> params = new HashMap<>(object.length());
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                Object v = object.opt(k);
                if (v == null || v == JSONObject.NULL)
                    continue;
                if (v instanceof Float)
                    v = ((Float) v).doubleValue();
                else if (v instanceof JSONArray || v instanceof JSONObject)
                    v = v.toString();
                params.put(k, v);
            }
            return params;
        } catch (Throwable t) {
            return new HashMap<>();
        }
    }

    /**
     * Blocks on the main thread. Property 0 is duration, 1 position, 2 width and 3 height;
     * anything else, or a handle not owned by this surface, gives 0.
     */
    public float videoQuery(int surfaceId, int handle, int property) {
        VideoOwner owner = videoOwnerForSurface(surfaceId, handle);
        if (owner == null) return 0.0f;
        Float result = runOnMainSync(() -> {
            if (!isVideoOwnerAlive(owner, handle)) return 0.0f;
            switch (property) {
                case 0:
                    return mVideoPlayer.getDuration(handle);
                case 1:
                    return mVideoPlayer.getPosition(handle);
                case 2:
                    return mVideoPlayer.getVideoWidth(handle);
                case 3:
                    return mVideoPlayer.getVideoHeight(handle);
                default:
                    return 0.0f;
            }
        });
        return result != null ? result : 0.0f;
    }

    /**
     * Actions: 0 play, 1 pause, 2 stop, 3 seek to value, 4 set volume to value. Action 5 mutes
     * when value > 0.5 (volume 0) and otherwise restores volume 1. Action 6 sets looping when
     * value > 0.5. Unknown actions are ignored.
     */
    public void videoControl(int surfaceId, int handle, int action, float value) {
        VideoOwner owner = videoOwnerForSurface(surfaceId, handle);
        if (owner == null) return;
        mMainHandler.post(() -> {
            if (!isVideoOwnerAlive(owner, handle)) return;
            switch(action) {
                case 0:
                    mVideoPlayer.play(handle);
                    break;
                case 1:
                    mVideoPlayer.pause(handle);
                    break;
                case 2:
                    mVideoPlayer.stop(handle);
                    break;
                case 3:
                    mVideoPlayer.seek(handle, value);
                    break;
                case 4:
                    mVideoPlayer.setVolume(handle, value);
                    break;
                case 5:
                    mVideoPlayer.setVolume(handle, value > 0.5f ? 0.0f : 1.0f);
                    break;
                case 6:
                    mVideoPlayer.setLooping(handle, value > 0.5f);
                    break;
            }
        });
    }

    /**
     * The owner is removed on the calling thread, so later calls for this handle fail at once.
     * Destruction and view detach then follow on the main thread.
     */
    public void videoDestroy(int surfaceId, int handle) {
        VideoOwner owner = removeVideoOwnerForSurface(surfaceId, handle);
        mMainHandler.post(() -> {
            if (owner == null) return;
            destroyVideoHandleAndDetachView(handle, owner.renderer);
        });
    }

    public void pauseAllVideos() {
        mMainHandler.post(mVideoPlayer::pauseAll);
    }

    public void resumeAllVideos() {
        mMainHandler.post(mVideoPlayer::resumeAll);
    }

    public void videoAttachToView(int surfaceId, int videoHandle, int viewHandle) {
        RendererSnapshot snapshot = rendererSnapshot(surfaceId);
        if (snapshot == null) return;
        mMainHandler.post(() -> attachVideo(viewHandle, videoHandle, snapshot));
    }

    /**
     * The handle is allocated and its owner recorded synchronously, so calls that follow on the
     * caller thread already find it. The player itself is built on the main thread. If the surface
     * died in between, the owner and callbacks are dropped instead.
     */
    public int videoCreate(int surfaceId, String url, int loop) {
        if (mVideoPlayer == null) return -1;

        RendererSnapshot snapshot = rendererSnapshot(surfaceId);
        if (snapshot == null) return -1;

        int handle = mVideoPlayer.allocateHandle();
        final boolean loopEnabled = loop == 1;
        setVideoOwner(handle, snapshot);

        mMainHandler.post(() -> {
            if (!isRendererAlive(snapshot)) {
                removeVideoOwnerIfMatches(handle, snapshot);
                mCallbackRegistry.unregisterAll(handle);
                return;
            }
            mVideoPlayer.createForHandle(handle, url, loopEnabled);
        });

        return handle;
    }

    /**
     * Needs a live snapshot that still owns the video, a ViewGroup target and a mountable video
     * view. If any is missing, the handle is destroyed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void attachVideo(int viewHandle, int videoHandle, RendererSnapshot snapshot) {
        if (!isRendererAlive(snapshot)) return;
        ViewRenderer renderer = snapshot.renderer;
        if (!isVideoOwnedBySnapshot(videoHandle, snapshot)) return;
        View view = renderer.getView(viewHandle);
        View videoView = mVideoPlayer.acquireViewForMount(videoHandle);
        if (!(view instanceof ViewGroup) || videoView == null) {
            destroyVideoForRenderer(videoHandle, renderer);
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        );
        View.OnTouchListener parentTouchListener = null;
        View.OnClickListener parentClickListener = null;
        boolean parentClickable = view.isClickable();
        // For a clickable parent, taps on the video view record the touch-down position relative
        // to the parent by adding the child's left and top offsets, then forward the click to the
        // parent. For example, x=30px inside a child at left=120px with density 3 gives 500.
        if (parentClickable) {
            float density = view.getResources().getDisplayMetrics().density;
            parentTouchListener = (v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mLastTouchXDp10 = (int) (((event.getX() + v.getLeft()) / density) * 10f);
                    mLastTouchYDp10 = (int) (((event.getY() + v.getTop()) / density) * 10f);
                }
                return false;
            };
            parentClickListener = v -> view.performClick();
        }
        if (!renderer.attachVideoView(
            viewHandle,
            videoHandle,
            videoView,
            params,
            parentTouchListener,
            parentClickListener,
            parentClickable,
            () -> destroyVideoForRenderer(videoHandle, renderer)
        )) {
            destroyVideoForRenderer(videoHandle, renderer);
        }
    }

    /**
     * Registers the callback only for a handle this surface owns; unknown event codes are ignored.
     * A size listener is told the current size at once when both dimensions are already known, so
     * it does not miss a size reported earlier.
     */
    public void videoOnEvent(int surfaceId, int handle, int event, int callbackId) {
        if (videoOwnerForSurface(surfaceId, handle) == null) return;
        CallbackRegistry.CallbackType type;
        switch (event) {
            case 0:
                type = CallbackRegistry.CallbackType.VIDEO_PROGRESS;
                break;
            case 1:
                type = CallbackRegistry.CallbackType.VIDEO_COMPLETE;
                break;
            case 2:
                type = CallbackRegistry.CallbackType.VIDEO_ERROR;
                break;
            case 3:
                type = CallbackRegistry.CallbackType.VIDEO_READY;
                break;
            case 4:
                type = CallbackRegistry.CallbackType.VIDEO_FIRST_FRAME;
                break;
            case 5:
                type = CallbackRegistry.CallbackType.VIDEO_SIZE_CHANGED;
                break;
            default:
                return;
        }
        mCallbackRegistry.register(handle, type, callbackId);
        if (type == CallbackRegistry.CallbackType.VIDEO_SIZE_CHANGED) {
            int width = (int) mVideoPlayer.getVideoWidth(handle);
            int height = (int) mVideoPlayer.getVideoHeight(handle);
            if (width > 0 && height > 0) {
                DirichletRuntime.getInstance().triggerCallbackWithCoords(callbackId, width, height);
            }
        }
    }

    /**
     * On the main thread, it calls the task directly and returns null on exception. From another
     * thread, it posts the task and waits until a done flag is set under the flag's monitor. An
     * interrupt ends the wait early with whatever result is present, possibly null, which callers
     * treat as failure.
     */
    private <T> T runOnMainSync(Callable<T> task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                return task.call();
            } catch (Exception e) {
                return null;
            }
        }
        Object[] result = new Object[1];
        boolean[] done = new boolean[]{false};
        mMainHandler.post(() -> {
            try {
                result[0] = task.call();
            } catch (Exception ignored) {
            }
            synchronized (done) {
                done[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            while (!done[0]) {
                try {
                    done.wait();
                } catch (InterruptedException ignored) {
                    break;
                }
            }
        }
        return (T) result[0];
    }

    private boolean openUrl(String url) {
        return startSchemeIntent(url);
    }

    /**
     * The runtime's pre-conversion hook may consume the link and report success without an intent
     * being started. A hook that throws is treated as not consuming it.
     */
    private boolean openDeepLink(String deeplink, String configJson) {
        if (TextUtils.isEmpty(deeplink)) return false;
        try {
            if (DirichletRuntime.getInstance().invokeMediaPreConversionHook("dp", deeplink))
                return true;
        } catch (Throwable ignored) {
        }
        return startSchemeIntent(deeplink, extractDeepLinkTargetPackage(configJson));
    }

    private String extractDeepLinkTargetPackage(String configJson) {
        if (TextUtils.isEmpty(configJson)) return null;
        try {
            JSONObject config = new JSONObject(configJson);
            String packageName = config.optString("targetPackageName", "");
            return TextUtils.isEmpty(packageName) ? null : packageName;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private boolean startSchemeIntent(String url) {
        return startSchemeIntent(url, null);
    }

    /**
     * intent: URIs are parsed and given the BROWSABLE category. Their explicit component and
     * selector are cleared and the URI-grant flags are stripped, so resolution goes only through
     * the data and BROWSABLE matching. Other strings become plain ACTION_VIEW intents. Returns
     * false for empty input or any exception, including no matching activity.
     */
    private boolean startSchemeIntent(String url, String targetPackageName) {
        if (TextUtils.isEmpty(url)) return false;
        try {
            Intent intent;
            if (url.startsWith("intent:") || url.startsWith("intent://")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            if (!TextUtils.isEmpty(targetPackageName)) {
                intent.setPackage(targetPackageName);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean openApp(String packageName) {
        try {
            Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(launchIntent);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Tries the market: scheme first. When no activity handles it, it falls back to the web store
     * URL through openUrl.
     */
    private boolean openAppStore(String packageName) {
        try {
            Uri marketUri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return openUrl("https://play.google.com/store/apps/details?id=" + packageName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Requires a WeChat app id and mini-program id. The payload's packageName must equal this
     * application's package; otherwise it returns false without launching.
     */
    private boolean openMiniProgram(String payload) {
        try {
            JSONObject object = new JSONObject(payload != null ? payload : "{}");
            String wxAppId = object.optString("wxAppId", "");
            String wxMiniProgramId = object.optString("wxMiniProgramId", "");
            String wxMiniProgramPath = object.optString("wxMiniProgramPath", "");
            String packageName = object.optString("packageName", "");
            if (TextUtils.isEmpty(wxAppId) || TextUtils.isEmpty(wxMiniProgramId)) return false;
            String currentPackageName = mContext.getApplicationContext().getPackageName();
            if (!TextUtils.equals(currentPackageName, packageName)) return false;
            return WXUtil.launchMiniProgram(
                mContext,
                wxAppId,
                wxMiniProgramId,
                wxMiniProgramPath,
                0
            );
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Always returns 1; the outcome is reported through dispatchInteraction. Synchronous failures
     * use status 1 with -2 for a missing id, label or URL, -3 for an unresolvable target, and -1
     * for an exception. Otherwise, the flow continues asynchronously through icon loading and a
     * pin session.
     */
    private int pinShortcut(String payload, String ownerPayload) {
        final InteractionOwner owner = extractInteractionOwner(ownerPayload);
        JSONObject payloadObject = null;
        try {
            JSONObject object = new JSONObject(payload);
            payloadObject = object;
            String shortcutId = object.optString("id", "");
            String shortLabel = object.optString("shortLabel", "");
            String targetUrl = object.optString("targetUrl", "");
            if (TextUtils.isEmpty(shortcutId)
                || TextUtils.isEmpty(shortLabel)
                || TextUtils.isEmpty(targetUrl))
            {
                trackShortcutPinFallbackResult(
                    object,
                    "invalid_payload",
                    SHORTCUT_ERROR_CANNOT_CREATE,
                    null
                );
                dispatchInteraction(owner, 1, -2);
                return 1;
            }

            String source = object.optString(
                "source",
                "reward_floating_layer"
            );
            if (TextUtils.isEmpty(source)) {
                source = "reward_floating_layer";
            }
            String trackId = object.optString("trackId", "");
            // The extras on the launch intent carry the source, request id, track id and
            // interaction type into the activity that the shortcut later opens.
            Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openIntent.putExtra("tapad_shortcut_source", source);
            openIntent.putExtra(
                "tapad_shortcut_request_id",
                object.optString("requestId", "")
            );
            openIntent.putExtra("tapad_shortcut_track_id", trackId);
            openIntent.putExtra("tapad_track_id", trackId);
            openIntent.putExtra(
                "tapad_shortcut_interaction_type",
                object.optInt("interactionType", 0)
            );
            if (openIntent.resolveActivity(mContext.getPackageManager()) == null) {
                trackShortcutPinFallbackResult(
                    object,
                    "target_unresolvable",
                    SHORTCUT_ERROR_CANNOT_CREATE,
                    null
                );
                dispatchInteraction(owner, 1, -3);
                return 1;
            }

            ShortcutPinIcon fallbackIcon = resolveShortcutFallbackIcon();
            String iconUrl = object.optString("iconUrl", "");
            if (TextUtils.isEmpty(iconUrl)) {
                startShortcutPinRequest(object, owner, openIntent, fallbackIcon);
                return 1;
            }

            loadShortcutIconAndRequest(object, owner, openIntent, fallbackIcon, iconUrl);
            return 1;
        } catch (Throwable t) {
            if (payloadObject != null) {
                trackShortcutPinFallbackResult(
                    payloadObject,
                    "exception",
                    shortcutErrorMessage(t),
                    null
                );
            }
            dispatchInteraction(owner, 1, -1);
            return 1;
        }
    }

    /**
     * Loads the icon at 256x256 and falls back to the app icon on a null bitmap or a synchronous
     * exception. The request is released before pinning continues.
     */
    private void loadShortcutIconAndRequest(
        final JSONObject payload,
        final InteractionOwner owner,
        final Intent openIntent,
        final ShortcutPinIcon fallbackIcon,
        String iconUrl
    ) {
        try {
            MechanicalImageLoader.Request targetRequest = MechanicalImageLoader.loadBitmap(
                mContext,
                iconUrl,
                MechanicalImageLoader.Options.builder()
                    .targetSize(256, 256)
                    .build(),
                (request, bitmap, error) -> {
                    releaseShortcutIconTarget(request);
                    ShortcutPinIcon icon = bitmap != null
                        ? ShortcutPinIcon.bitmap(bitmap)
                        : fallbackIcon;
                    startShortcutPinRequest(payload, owner, openIntent, icon);
                }
            );
            // Retained only if the load has not completed yet, so a load that finished
            // synchronously is not left in the list.
            retainShortcutIconTarget(targetRequest);
        } catch (Throwable ignored) {
            startShortcutPinRequest(payload, owner, openIntent, fallbackIcon);
        }
    }

    /**
     * Creates and registers the session before calling the pin manager, because the manager's
     * callback may complete the session at once. The handle is stored under the session monitor
     * afterwards. If the session was already dispatched, the handle is cancelled instead, and no
     * focus fallback is scheduled.
     */
    private void startShortcutPinRequest(
        final JSONObject payload,
        final InteractionOwner owner,
        Intent openIntent,
        ShortcutPinIcon icon
    ) {
        ShortcutPinSession completionSession = null;
        try {
            ShortcutPinRequest request = buildShortcutPinRequest(payload, openIntent, icon);
            final ShortcutPinSession finalSession = new ShortcutPinSession(
                payload,
                owner,
                request.getId(),
                System.currentTimeMillis()
            );
            completionSession = finalSession;
            retainShortcutPinSession(finalSession);
            trackShortcutPinRequest(payload, request);
            // A negative timeoutMs is clamped to 0; when absent, 45000 ms is used.
            long timeoutMs = payload.optLong(
                "timeoutMs",
                45000L
            );
            ShortcutPinOptions options = new ShortcutPinOptions.Builder()
                .setTimeoutMillis(Math.max(
                    0L,
                    timeoutMs
                ))
                .build();
            final ShortcutPinHandle requestHandle = ShortcutPinManager.requestPinShortcut(
                mContext,
                request,
                new ShortcutPinCallback() {
                    @Override
                    public void onResult(ShortcutPinResult result) {
                        completeShortcutPinSession(finalSession, result);
                    }
                },
                options
            );
            boolean dispatchedComplete;
            synchronized (finalSession) {
                if (finalSession.dispatched) {
                    dispatchedComplete = true;
                } else {
                    finalSession.handle = requestHandle;
                    dispatchedComplete = false;
                }
            }
            if (dispatchedComplete) {
                requestHandle.cancel();
            } else {
                scheduleShortcutFocusFallback(finalSession);
            }
        } catch (Throwable t) {
            // Failures after the session exists go through completeShortcutPinFailure, so the
            // session is dispatched only once and removed from the list. Earlier failures are
            // tracked and dispatched directly.
            if (completionSession != null) {
                completeShortcutPinFailure(
                    completionSession,
                    "exception",
                    shortcutErrorMessage(t),
                    ShortcutPinStatus.ERROR.ordinal()
                );
            } else {
                trackShortcutPinFallbackResult(payload, "exception", shortcutErrorMessage(t), null);
                dispatchInteraction(owner, 1, -1);
            }
        }
    }

    private ShortcutPinRequest buildShortcutPinRequest(
        JSONObject payload,
        Intent openIntent,
        ShortcutPinIcon icon
    ) {
        ShortcutPinRequest.Builder builder = new ShortcutPinRequest.Builder(
            payload.optString("id", ""),
            payload.optString("shortLabel", ""),
            openIntent,
            icon
        );
        String longLabel = payload.optString("longLabel", "");
        if (!TextUtils.isEmpty(longLabel)) {
            builder.setLongLabel(longLabel);
        }
        String disabledMessage = payload.optString("disabledMessage", "");
        if (!TextUtils.isEmpty(disabledMessage)) {
            builder.setDisabledMessage(disabledMessage);
        }
        return builder.build();
    }

    /**
     * Uses the application icon, then its logo, then the platform default app icon when both
     * resource ids are 0.
     */
    private ShortcutPinIcon resolveShortcutFallbackIcon() {
        ApplicationInfo applicationInfo = mContext.getApplicationInfo();
        int resourceId = applicationInfo.icon;
        if (resourceId == 0) {
            resourceId = applicationInfo.logo;
        }
        if (resourceId != 0) {
            return ShortcutPinIcon.resource(resourceId);
        }
        return ShortcutPinIcon.resource("android", android.R.drawable.sym_def_app_icon);
    }

    /**
     * Uses the exception message, or its simple class name when the message is empty.
     */
    private String shortcutErrorMessage(Throwable throwable) {
        String message = throwable.getMessage();
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        return throwable.getClass().getSimpleName();
    }

    private void retainShortcutIconTarget(MechanicalImageLoader.Request request) {
        synchronized (mShortcutIconTargetLock) {
            if (!request.isComplete()) {
                mShortcutIconTargets.add(request);
            }
        }
    }

    private void releaseShortcutIconTarget(MechanicalImageLoader.Request request) {
        synchronized (mShortcutIconTargetLock) {
            mShortcutIconTargets.remove(request);
        }
    }

    private void clearPendingShortcutIconLoads() {
        ArrayList<MechanicalImageLoader.Request> requests;
        synchronized (mShortcutIconTargetLock) {
            if (mShortcutIconTargets.isEmpty()) return;
            requests = new ArrayList<>(mShortcutIconTargets);
            mShortcutIconTargets.clear();
        }
        for (MechanicalImageLoader.Request request : requests) {
            request.cancel();
        }
    }

    private void retainShortcutPinSession(ShortcutPinSession session) {
        synchronized (mShortcutPinSessionLock) {
            mShortcutPinSessions.add(session);
        }
    }

    private void releaseShortcutPinSession(ShortcutPinSession session) {
        synchronized (mShortcutPinSessionLock) {
            mShortcutPinSessions.remove(session);
        }
    }

    /**
     * Marks every session dispatched under its own monitor before cancelling its handle and
     * fallback timer. Any late platform result or timer then returns without dispatching an
     * interaction.
     */
    private void cancelShortcutPinSessions() {
        ArrayList<ShortcutPinSession> sessions;
        synchronized (mShortcutPinSessionLock) {
            if (mShortcutPinSessions.isEmpty()) return;
            sessions = new ArrayList<>(mShortcutPinSessions);
            mShortcutPinSessions.clear();
        }
        for (ShortcutPinSession session : sessions) {
            ShortcutPinHandle requestHandle;
            Runnable fallbackRunnable;
            synchronized (session) {
                session.dispatched = true;
                requestHandle = session.handle;
                session.handle = null;
                fallbackRunnable = session.focusFallbackRunnable;
                session.focusFallbackRunnable = null;
            }
            if (fallbackRunnable != null) {
                mMainHandler.removeCallbacks(fallbackRunnable);
            }
            if (requestHandle != null) {
                requestHandle.cancel();
            }
        }
    }

    /**
     * Stores the runnable only while the session is not yet dispatched, then posts it 1500 ms
     * later. A session completed in between keeps no timer.
     */
    private void scheduleShortcutFocusFallback(final ShortcutPinSession session) {
        Runnable fallbackRunnable = new Runnable() {
            @Override
            public void run() {
                runShortcutFocusFallback(session);
            }
        };
        synchronized (session) {
            if (session.dispatched) return;
            session.focusFallbackRunnable = fallbackRunnable;
        }
        mMainHandler.postDelayed(fallbackRunnable, SHORTCUT_FOCUS_FALLBACK_DELAY_MS);
    }

    /**
     * While the surface lacks window focus, it re-arms itself every 1500 ms. Once focus is back, a
     * shortcut found pinned completes as SUCCESS; otherwise the session fails as
     * CANCELLED_OR_TIMEOUT.
     */
    private void runShortcutFocusFallback(ShortcutPinSession session) {
        synchronized (session) {
            if (session.dispatched) return;
            session.focusFallbackRunnable = null;
        }
        if (!hasShortcutSurfaceWindowFocus(session.owner)) {
            scheduleShortcutFocusFallback(session);
            return;
        }
        boolean pinned = ShortcutPinManager.isPinnedShortcut(mContext, session.shortcutId);
        if (pinned) {
            completeShortcutPinSession(session, new ShortcutPinResult(
                session.shortcutId,
                ShortcutPinStatus.SUCCESS,
                ShortcutPinSource.PINNED_SHORTCUTS_QUERY,
                true,
                "Shortcut was found in pinned shortcuts after focus fallback."
            ));
            return;
        }
        completeShortcutPinFailure(
            session,
            "unconfirmed_after_focus",
            SHORTCUT_ERROR_PIN_NOT_COMPLETED,
            ShortcutPinStatus.CANCELLED_OR_TIMEOUT.ordinal()
        );
    }

    /**
     * The dispatched flag, set under the session monitor, makes completion happen once whether the
     * platform callback, the focus fallback, cancellation or an exception arrives first. Success
     * is sent as status 4 and anything else as status 1, with the status ordinal as the value.
     */
    private void completeShortcutPinSession(
        ShortcutPinSession session,
        ShortcutPinResult result
    ) {
        ShortcutPinHandle requestHandle;
        Runnable fallbackRunnable;
        synchronized (session) {
            if (session.dispatched) return;
            session.dispatched = true;
            requestHandle = session.handle;
            session.handle = null;
            fallbackRunnable = session.focusFallbackRunnable;
            session.focusFallbackRunnable = null;
        }
        if (fallbackRunnable != null) {
            mMainHandler.removeCallbacks(fallbackRunnable);
        }
        if (requestHandle != null) {
            requestHandle.cancel();
        }
        releaseShortcutPinSession(session);
        trackShortcutPinResult(
            session.payload,
            result,
            System.currentTimeMillis() - session.startedAtMs
        );
        dispatchInteraction(
            session.owner,
            result.isSuccess() ? 4 : 1,
            result.getStatus().ordinal()
        );
    }

    /**
     * Same single-dispatch rule as completeShortcutPinSession. It tracks a failed result with the
     * given status text and always dispatches status 1 with the given value.
     */
    private void completeShortcutPinFailure(
        ShortcutPinSession session,
        String status,
        String message,
        int interactionValue
    ) {
        ShortcutPinHandle requestHandle;
        Runnable fallbackRunnable;
        synchronized (session) {
            if (session.dispatched) return;
            session.dispatched = true;
            requestHandle = session.handle;
            session.handle = null;
            fallbackRunnable = session.focusFallbackRunnable;
            session.focusFallbackRunnable = null;
        }
        if (fallbackRunnable != null) {
            mMainHandler.removeCallbacks(fallbackRunnable);
        }
        if (requestHandle != null) {
            requestHandle.cancel();
        }
        releaseShortcutPinSession(session);
        trackShortcutPinFallbackResult(
            session.payload,
            status,
            message,
            System.currentTimeMillis() - session.startedAtMs
        );
        dispatchInteraction(session.owner, 1, interactionValue);
    }

    /**
     * Shared between the caller thread, the pin callback and main-thread timers. handle,
     * focusFallbackRunnable and dispatched are read and written only while holding the session's
     * monitor.
     */
    public static final class ShortcutPinSession {
        final JSONObject payload;
        final InteractionOwner owner;
        final String shortcutId;
        final long startedAtMs;
        ShortcutPinHandle handle;
        Runnable focusFallbackRunnable;
        boolean dispatched;

        public ShortcutPinSession(
            JSONObject payload,
            InteractionOwner owner,
            String shortcutId,
            long startedAtMs
        ) {
            this.payload = payload;
            this.owner = owner;
            this.shortcutId = shortcutId;
            this.startedAtMs = startedAtMs;
        }
    }

    /**
     * Missing fields become -1, and empty or unparsable payloads give all -1. Since
     * dispatchInteraction needs a positive sessionId, such an owner receives no interaction
     * events.
     */
    private InteractionOwner extractInteractionOwner(String payload) {
        if (TextUtils.isEmpty(payload)) return new InteractionOwner(-1, -1, -1);
        try {
            JSONObject object = new JSONObject(payload);
            return new InteractionOwner(
                object.optInt("sessionId", -1),
                object.optInt("instanceId", -1),
                object.optInt("surfaceId", -1)
            );
        } catch (Throwable ignored) {
            return new InteractionOwner(-1, -1, -1);
        }
    }

    /**
     * Treats no surface id, a surface no longer live, or an exception as focused, so the fallback
     * does not wait forever. A live surface without a renderer or root view counts as unfocused. A
     * view other than DefaultViewRenderer is focused when the root view or its top-level root has
     * window focus.
     */
    private boolean hasShortcutSurfaceWindowFocus(InteractionOwner owner) {
        if (owner == null || owner.surfaceId <= 0) return true;
        try {
            SurfaceSession session = mSurfaceSessions.getLive(owner.surfaceId);
            if (session == null) return true;
            ViewRenderer renderer = session.renderer();
            if (renderer == null) return false;
            if (renderer instanceof DefaultViewRenderer) {
                return ((DefaultViewRenderer) renderer).hasActiveWindowFocus();
            }
            int rootHandle = renderer.getViewByID("root");
            View rootView = rootHandle >= 0 ? renderer.getView(rootHandle) : null;
            if (rootView == null) return false;
            if (rootView.hasWindowFocus()) return true;
            View topRootView = rootView.getRootView();
            return topRootView != null
                && topRootView != rootView
                && topRootView.hasWindowFocus();
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Fact 7 records the pin attempt and whether the platform supports pinned shortcuts. Fact 8,
     * sent by the two methods below, records the final result.
     */
    private void trackShortcutPinRequest(JSONObject payload, ShortcutPinRequest request) {
        Map<String, Object> params = shortcutTrackingBaseParams(payload);
        params.put("shortcut_id", request.getId());
        params.put("shortcut_attempt", 1);
        params.put("shortcut_is_retry", false);
        params.put(
            "supports_pin_shortcut",
            ShortcutPinManager.isRequestPinShortcutSupported(mContext)
        );
        AdnTelemetryHost.reportFact(7, params);
    }

    private void trackShortcutPinResult(
        JSONObject payload,
        ShortcutPinResult result,
        long elapsedMs
    ) {
        Map<String, Object> params = shortcutTrackingBaseParams(payload);
        params.put("shortcut_id", result.getId());
        params.put("shortcut_attempt", 1);
        params.put("shortcut_elapsed_ms", Math.max(0L, elapsedMs));
        params.put("shortcut_result", result.isSuccess() ? "success" : "failed");
        params.put("shortcut_status", result.getStatus().name().toLowerCase());
        params.put("shortcut_source", result.getSource().name().toLowerCase());
        params.put("shortcut_verified_pinned", result.isVerifiedPinned());
        if (!TextUtils.isEmpty(result.getMessage())) {
            params.put("error_message", result.getMessage());
        }
        AdnTelemetryHost.reportFact(8, params);
    }

    private void trackShortcutPinFallbackResult(
        JSONObject payload,
        String status,
        String message,
        Long elapsedMs
    ) {
        Map<String, Object> params = shortcutTrackingBaseParams(payload);
        params.put("shortcut_attempt", 1);
        params.put("shortcut_result", "failed");
        if (!TextUtils.isEmpty(status)) {
            params.put("shortcut_status", status);
        }
        if (!TextUtils.isEmpty(message)) {
            params.put("error_message", message);
        }
        if (elapsedMs != null) {
            params.put("shortcut_elapsed_ms", Math.max(0L, elapsedMs));
        }
        AdnTelemetryHost.reportFact(8, params);
    }

    /**
     * Common tracking fields. Empty strings are omitted, templateId defaults to 0, and timeout_ms
     * mirrors the clamped value used for the request.
     */
    private Map<String, Object> shortcutTrackingBaseParams(JSONObject payload) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("template_id", payload.optInt("templateId", 0));
        putIfPresent(params, "request_id", payload.optString("requestId", ""));
        putIfPresent(params, "track_id", payload.optString("trackId", ""));
        putIfPresent(params, "shortcut_id", payload.optString("id", ""));
        putIfPresent(params, "shortcut_target_url", payload.optString("targetUrl", ""));
        putIfPresent(params, "shortcut_label", payload.optString("shortLabel", ""));
        putIfPresent(params, "shortcut_icon_url", payload.optString("iconUrl", ""));
        params.put(
            "timeout_ms",
            Math.max(0L, payload.optLong("timeoutMs", 45000L))
        );
        return params;
    }

    private void putIfPresent(Map<String, Object> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    private boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            return mContext.getPackageManager().getLaunchIntentForPackage(packageName) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private boolean showToast(String message) {
        if (TextUtils.isEmpty(message))
            return false;
        mMainHandler.post(() -> {
            try {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            } catch (Throwable ignored) {
            }
        });
        return true;
    }

    private boolean shakeStartSync() {
        Boolean started = runOnMainSync(() ->
        {
            if (mShakeManager == null)
                return false;
            return mShakeManager.start();
        });
        return started != null && started;
    }

    /**
     * These two helpers delegate to the environment host. env() maps their results to its return
     * codes.
     */
    private boolean prefetchHostEnv(JSONObject payload) {
        return mEnvironmentHost.prefetch(payload);
    }

    private JSONObject buildHostEnvSnapshot(JSONObject payload) throws JSONException {
        return mEnvironmentHost.snapshot(payload);
    }

    /**
     * Size query and copy in one. A null or empty buffer returns the full UTF-8 length; otherwise
     * it copies as much as fits and returns the copied count. For example, a 300-byte result into
     * a 128-byte buffer copies 128 and returns 128.
     */
    private static int copyEnvResult(JSONObject result, byte[] outBytes) {
        byte[] resultBytes = result.toString().getBytes(StandardCharsets.UTF_8);
        if (outBytes == null || outBytes.length == 0)
            return resultBytes.length;
        int length = Math.min(outBytes.length, resultBytes.length);
        System.arraycopy(resultBytes, 0, outBytes, 0, length);
        return length;
    }

    /**
     * Ids run from 1 to Integer.MAX_VALUE - 1 and then restart at 1, so they stay positive.
     */
    private int allocateOverlayId() {
        if (mNextOverlayId == Integer.MAX_VALUE) {
            mNextOverlayId = 1;
        }
        return mNextOverlayId++;
    }

    private int parseOverlayDismissReason(String payload) {
        if (TextUtils.isEmpty(payload))
            return 0;
        try {
            return Integer.parseInt(payload);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Routing order: device-id updates are persisted; a non-negative sid goes to the surface
     * callback; core telemetry goes to the runtime queue. Id -1 tries a control callback first.
     * Ids from -1 upward then try the instance callback. Each queued task checks that the same
     * callback is still registered before invoking it. Anything unmatched is dropped.
     */
    public void callbackNative(int id, int sid, String eventType, String payload) {
        if (CALLBACK_ADN_DEVICE_UPDATED.equals(eventType)) {
            persistAdnDid(payload);
            return;
        }
        if (sid >= 0) {
            DirichletRuntime.getInstance().dispatchSurfaceCallback(sid, eventType, payload);
            return;
        }
        if ("onCoreAdnTelemetryEvents".equals(eventType)) {
            DirichletRuntime runtime = DirichletRuntime.getInstance();
            runtime.runOnRuntimeQueue(() -> CoreAdnTelemetryBridge.reportEvents(payload));
            return;
        }
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        if (id == -1) {
            DirichletRuntime.NativeCallback callback = runtime.getControlCallback(eventType);
            if (callback != null) {
                runtime.runOnRuntimeQueue(() -> {
                    if (runtime.getControlCallback(eventType) == callback)
                        callback.onCallback(eventType, payload);
                });
                return;
            }
        }
        if (id >= -1) {
            DirichletRuntime.NativeCallback callback = runtime.getCallbackForInstance(id);
            if (callback != null) {
                runtime.runOnRuntimeQueue(() -> {
                    if (runtime.getCallbackForInstance(id) != callback)
                        return;
                    // Runtime-affine events run on the runtime queue. All other events hop to the
                    // main thread and re-check the registration there as well.
                    if (isRuntimeAffineInstanceCallback(eventType)) {
                        callback.onCallback(eventType, payload);
                    } else {
                        mMainHandler.post(() -> {
                            if (runtime.getCallbackForInstance(id) == callback)
                                callback.onCallback(eventType, payload);
                        });
                    }
                });
                return;
            }
        }
    }

    /**
     * Saves adn_did only when the payload holds a non-empty value; parse errors are ignored.
     */
    private void persistAdnDid(String payload) {
        try {
            JSONObject object = new JSONObject(payload != null ? payload : "{}");
            String adnDid = object.optString("adn_did", "");
            if (!TextUtils.isEmpty(adnDid)) {
                AdnDeviceManager.getInstance(mContext).saveAdnDid(adnDid);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Positive results become status 0 with value 1. Zero or negative results become status 1 and
     * keep the raw value, so a failed open gives (1, 0) and an unknown action gives (1, -1).
     */
    private void dispatchInteractionOpenResult(String ownerPayload, int openResult) {
        InteractionOwner owner = extractInteractionOwner(ownerPayload);
        if (owner.sessionId <= 0) return;
        dispatchInteraction(
            owner,
            openResult > 0 ? 0 : 1,
            openResult > 0 ? 1 : openResult
        );
    }

    /**
     * Owners with both a positive instance and surface id get the surface-scoped event; otherwise
     * the global form is used. Owners without a positive session id are ignored.
     */
    private void dispatchInteraction(
        InteractionOwner owner,
        int status,
        int openResult
    ) {
        if (owner == null || owner.sessionId <= 0) return;
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        if (owner.instanceId > 0 && owner.surfaceId > 0) {
            runtime.triggerInteractionEvent(
                owner.instanceId,
                owner.surfaceId,
                status,
                owner.sessionId,
                openResult
            );
        } else {
            runtime.triggerInteractionEvent(status, owner.sessionId, openResult);
        }
    }

    public static final class InteractionOwner {
        final int sessionId;
        final int instanceId;
        final int surfaceId;

        public InteractionOwner(int sessionId, int instanceId, int surfaceId) {
            this.sessionId = sessionId;
            this.instanceId = instanceId;
            this.surfaceId = surfaceId;
        }
    }

    /**
     * Tears down asset transfers, players and owners, caches, HTTP, install and environment hosts,
     * haptics, shortcut work and the shake manager. The shake manager is detached from the field
     * first and then released synchronously on the main thread. Bindings and the overlay counter
     * are cleared last.
     */
    public void release() {
        assetRuntimeShutdown();
        mVideoPlayer.releaseAll();
        synchronized (mVideoOwnerLock) {
            mVideoOwnersByHandle.clear();
        }
        clearViewQueryCache();
        mHttpClient.shutdown();
        mInstallHost.release();
        mEnvironmentHost.release();
        cancelHapticVibration();
        clearPendingShortcutIconLoads();
        cancelShortcutPinSessions();
        if (mShakeManager != null) {
            ShakeManager manager = mShakeManager;
            mShakeManager = null;
            runOnMainSync(() -> {
                manager.release();
                return Boolean.TRUE;
            });
        }
        synchronized (mAdSurfaceBindings) {
            mAdSurfaceBindings.clear();
        }
        mNextOverlayId = 1;
    }

    /**
     * Uses the given renderer, or the one the registry still holds. When neither exists, nothing
     * happens. Runs inline on the main thread and is posted otherwise.
     */
    public void releaseOverlaysForSurface(int surfaceId, ViewRenderer renderer) {
        ViewRenderer targetRenderer = renderer;
        if (targetRenderer == null)
            targetRenderer = mSurfaceSessions.rendererForSurface(surfaceId);
        if (targetRenderer == null) return;
        final ViewRenderer finalRenderer = targetRenderer;
        Runnable runnable = () -> finalRenderer.overlayDestroyAll();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /**
     * Op 0 prefetches and returns 1 or -1. Op 1 writes the snapshot JSON through copyEnvResult.
     * Null payloads are read as "{}", and any exception or unknown op gives -1.
     */
    public int env(int op, String payload, byte[] outBytes, int outBytesSize) {
        try {
            JSONObject requestJson = new JSONObject(payload != null ? payload : "{}");
            switch (op) {
                case 0:
                    return prefetchHostEnv(requestJson) ? 1 : -1;
                case 1:
                    JSONObject result = buildHostEnvSnapshot(requestJson);
                    return copyEnvResult(result, outBytes);
                default:
                    return -1;
            }
        } catch (Throwable ignored) {
        }
        return -1;
    }

    public int file(int op, String path, int offset) {
        return WasmPrivateFileApi.call(mContext, op, path, offset);
    }

    /**
     * Captured on the calling thread. It pairs a surface id with the renderer it had at that
     * moment, so later main-thread work can detect that the surface was replaced.
     */
    public static final class RendererSnapshot {
        final int surfaceId;
        final ViewRenderer renderer;
        final int instanceId;

        public RendererSnapshot(
            int surfaceId,
            ViewRenderer renderer,
            int instanceId
        ) {
            this.surfaceId = surfaceId;
            this.renderer = renderer;
            this.instanceId = instanceId;
        }
    }

    public static final class VideoOwner {
        final int surfaceId;
        final ViewRenderer renderer;

        public VideoOwner(int surfaceId, ViewRenderer renderer) {
            this.surfaceId = surfaceId;
            this.renderer = renderer;
        }
    }

    public interface RendererOperation {
        void run(ViewRenderer renderer);
    }

    // ==================== View Operations ====================
    // All view operations are per-surface: surfaceId selects the ViewRenderer.

    public int viewCreate(int surfaceId, int viewType, String propsJson) {
        // The handle is allocated synchronously from the renderer, so the caller can use it in
        // later calls before the main thread has actually built the view.
        RendererSnapshot snapshot = rendererSnapshot(surfaceId);
        if (snapshot == null) return -1;
        int handle = snapshot.renderer.allocateHandle();
        postToRenderer(
            snapshot,
            renderer -> renderer.createViewForHandle(handle, viewType, propsJson)
        );
        return handle;
    }

    public void viewDestroy(int surfaceId, int handle) {
        RendererSnapshot snapshot = rendererSnapshot(surfaceId);
        if (snapshot != null)
            postAcceptedTeardownToRenderer(snapshot, renderer -> renderer.destroyView(handle));
    }

    public void viewAddChild(int surfaceId, int parentHandle, int childHandle) {
        RendererSnapshot snapshot = rendererSnapshot(surfaceId);
        if (snapshot != null)
            postToRenderer(snapshot, renderer -> renderer.addChild(parentHandle, childHandle));
    }

    public void viewSetText(int surfaceId, int handle, String text) {
        RendererSnapshot snapshot = rendererSnapshot(surfaceId);
        if (snapshot != null)
            postToRenderer(snapshot, renderer -> renderer.setText(handle, text));
    }

    public void viewSetImage(int surfaceId, int handle, String url) {
        RendererSnapshot snapshot = rendererSnapshot(surfaceId);
        if (snapshot != null)
            postToRenderer(snapshot, renderer -> renderer.setImage(handle, url));
    }

    public void viewSetLayout(int surfaceId, int handle, float x, float y, float w, float h) {
        RendererSnapshot snapshot = rendererSnapshot(surfaceId);
        if (snapshot != null)
            postToRenderer(snapshot, renderer -> renderer.setLayout(handle, x, y, w, h));
    }

    public void viewSetStyle(int surfaceId, int handle, String property, String value) {
        RendererSnapshot snapshot = rendererSnapshot(surfaceId);
        if (snapshot != null)
            postToRenderer(snapshot, renderer -> renderer.setStyle(handle, property, value));
    }

    public void viewShow(int surfaceId, int handle) {
        RendererSnapshot snapshot = rendererSnapshot(surfaceId);
        if (snapshot != null)
            postToRenderer(snapshot, renderer -> renderer.showView(handle));
    }

    public void viewHide(int surfaceId, int handle) {
        RendererSnapshot snapshot = rendererSnapshot(surfaceId);
        if (snapshot != null)
            postToRenderer(snapshot, renderer -> renderer.hideView(handle));
    }

    /**
     * A negative callback id removes the click handler. Otherwise a touch listener records the
     * touch-down position in tenths of a dp; for example, x=150px at density 3 gives 500. The
     * click callback sends that position and resets it to -1, so a click with no recorded
     * touch-down reports -1, -1.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void viewOnClick(int surfaceId, int handle, int callbackId) {
        RendererSnapshot snapshot = rendererSnapshot(surfaceId);
        if (snapshot == null) return;
        postToRenderer(snapshot, renderer -> {
            if (callbackId < 0) {
                renderer.setOnClick(handle, null);
                return;
            }
            View view = renderer.getView(handle);
            if (view == null) return;
            float density = view.getResources().getDisplayMetrics().density;
            view.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mLastTouchXDp10 = (int) ((event.getX() / density) * 10f);
                    mLastTouchYDp10 = (int) ((event.getY() / density) * 10f);
                }
                return false;
            });
            renderer.setOnClick(handle, () -> {
                int cx = mLastTouchXDp10;
                int cy = mLastTouchYDp10;
                mLastTouchXDp10 = -1;
                mLastTouchYDp10 = -1;
                DirichletRuntime.getInstance().triggerCallbackWithCoords(callbackId, cx, cy);
            });
        });
    }

    /**
     * A negative callback id clears the handler. Positions and velocities are converted to tenths
     * of a dp before being sent, and the position is also stored for a later click. The throttle
     * value is passed through to the renderer.
     */
    public void viewOnTouch(int surfaceId, int handle, int callbackId, int throttleMs) {
        RendererSnapshot snapshot = rendererSnapshot(surfaceId);
        if (snapshot == null) return;
        postToRenderer(snapshot, renderer -> {
            if (callbackId < 0) {
                renderer.setOnTouch(handle, null, throttleMs);
                return;
            }
            View view = renderer.getView(handle);
            if (view == null) return;
            float density = view.getResources().getDisplayMetrics().density;
            renderer.setOnTouch(handle, (action, rawX, rawY, vx, vy, dur, pointerCount, flags, eventTime) -> {
                int cx = mLastTouchXDp10 = (int) ((rawX / density) * 10f);
                int cy = mLastTouchYDp10 = (int) ((rawY / density) * 10f);
                int vxI10 = (int) ((vx / density) * 10f);
                int vyI10 = (int) ((vy / density) * 10f);
                DirichletRuntime.getInstance().triggerTouch(callbackId, action, cx, cy, vxI10,
                        vyI10, dur, pointerCount, flags, eventTime);
            }, throttleMs);
        });
    }

    /**
     * Properties outside 0..6 and dead surfaces give 0. A cache miss blocks on the main thread,
     * reads all seven values in one renderer call and caches them with the uptime at which the
     * query started.
     */
    public float viewQuery(int surfaceId, int handle, int property) {
        if (property < 0 || property >= 7) return 0.0f;
        RendererSnapshot snapshot = rendererSnapshot(surfaceId);
        if (snapshot == null) return 0.0f;

        long now = SystemClock.uptimeMillis();
        if (mViewQueryCacheSurfaceId == surfaceId
            && mViewQueryCacheHandle == handle
            && mViewQueryCacheRenderer == snapshot.renderer
            && (now - mViewQueryCacheTimeMs) < VIEW_QUERY_CACHE_TTL_MS) {
            return mViewQueryCachePayload[property];
        }
        float[] payload = new float[7];
        Boolean loaded = runOnMainSync(() -> {
            if (!isRendererAlive(snapshot)) return false;
            snapshot.renderer.queryViewAll(handle, payload);
            return true;
        });
        if (loaded == null || !loaded) return 0.0f;

        mViewQueryCacheSurfaceId = surfaceId;
        mViewQueryCacheHandle = handle;
        mViewQueryCacheRenderer = snapshot.renderer;
        mViewQueryCacheTimeMs = now;
        System.arraycopy(payload, 0, mViewQueryCachePayload, 0, payload.length);
        return payload[property];
    }

}
