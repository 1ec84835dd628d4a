// Stand-in for the ad runtime's core (DirichletRuntime, outside code). It does the core's part
// towards the host: creates HostAPIImpl over a surface registry, keeps the runtime queue (one
// worker thread) and the instance/control callbacks, and writes down every call the host makes
// into the core as one line of text in `events`, in order.
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class DirichletRuntime {

    public interface NativeCallback {
        void onCallback(String eventType, String payload);
    }

    private static final DirichletRuntime INSTANCE = new DirichletRuntime();

    /** Every call from the host into the core, one line each. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    private final Map<String, NativeCallback> mControlCallbacks = new ConcurrentHashMap<>();
    private final Map<Integer, NativeCallback> mInstanceCallbacks = new ConcurrentHashMap<>();
    private final ExecutorService mQueue = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "dirichlet-runtime");
        t.setDaemon(true);
        return t;
    });
    private volatile SurfaceSessionRegistry mSurfaces = new SurfaceSessionRegistry();
    private HostAPIImpl mHost;

    public static DirichletRuntime getInstance() {
        return INSTANCE;
    }

    /** Loads the host: a fresh surface registry and a HostAPIImpl over it (an earlier one is released). */
    public synchronized HostAPIImpl start(Context context) {
        if (mHost != null) mHost.release();
        mSurfaces = new SurfaceSessionRegistry();
        mControlCallbacks.clear();
        mInstanceCallbacks.clear();
        events.clear();
        mHost = new HostAPIImpl(context, mSurfaces);
        return mHost;
    }

    public SurfaceSessionRegistry surfaces() {
        return mSurfaces;
    }

    public void setCallbackForInstance(int instanceId, NativeCallback callback) {
        mInstanceCallbacks.put(instanceId, callback);
    }

    public NativeCallback getCallbackForInstance(int instanceId) {
        return mInstanceCallbacks.get(instanceId);
    }

    public NativeCallback getControlCallback(String eventType) {
        return eventType == null ? null : mControlCallbacks.get(eventType);
    }

    public boolean runOnRuntimeQueue(Runnable task) {
        try {
            mQueue.execute(task);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }

    void record(String event) {
        events.add(event);
    }

    public void submitAssetFact(byte[] fact) {
        record("assetFact " + new String(fact, StandardCharsets.UTF_8));
    }

    public void triggerCallback(int callbackId, String payload) {
        record("callback " + callbackId + " " + payload);
    }

    public void triggerCallbackWithCoords(int callbackId, int x, int y) {
        record("callback " + callbackId + " " + x + " " + y);
    }

    public void triggerTouch(int callbackId, int action, int x, int y, int vx, int vy, long duration,
        int pointerCount, int flags, long eventTime) {
        record("touch " + callbackId + " " + action + " " + x + " " + y + " " + vx + " " + vy + " "
            + duration + " " + pointerCount);
    }

    public void dispatchHttpResponse(int requestId, int statusCode, int errorCode, String errorMessage, byte[] body) {
        record("http " + requestId + " " + statusCode + " " + errorCode + " "
            + new String(body, StandardCharsets.UTF_8));
    }

    public void triggerDownloadEvent(int event, int taskId, int handle, int percent, int errorCode) {
        record("download " + event + " " + taskId + " " + handle + " " + percent + " " + errorCode);
    }

    public void setDownloadFilePath(int handle, String path) {
        record("downloadPath " + handle + " " + path);
    }

    public void triggerInstallEvent(int event, int token, int status, int arg1, int arg2, String path) {
        record("install " + event + " " + token + " " + status + " " + arg1 + " " + arg2 + " " + path);
    }

    /** The core holds no media pre-conversion hooks, so no link is consumed here. */
    public boolean invokeMediaPreConversionHook(String kind, String url) {
        record("preConversion " + kind + " " + url);
        return false;
    }

    public void dispatchSurfaceCallback(int surfaceId, String eventType, String payload) {
        record("surfaceCallback " + surfaceId + " " + eventType + " " + payload);
    }

    public void triggerInteractionEvent(int instanceId, int surfaceId, int status, int sessionId, int value) {
        record("interaction " + instanceId + " " + surfaceId + " " + status + " " + sessionId + " " + value);
    }

    public void triggerInteractionEvent(int status, int sessionId, int value) {
        record("interaction " + status + " " + sessionId + " " + value);
    }
}
