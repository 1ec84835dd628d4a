// Stand-in for the ad runtime's surface registry (outside code): surface id -> session, live
// while the session is alive.
package com.tapsdk.tapad.internal.runtime;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SurfaceSessionRegistry {
    private final Object mLock = new Object();
    private final android.util.SparseArray<SurfaceSession> mSessions = new android.util.SparseArray<>();

    /** Opens a surface (replacing an earlier one with the same id). */
    public SurfaceSession create(int surfaceId, int instanceId, ViewRenderer renderer) {
        SurfaceSession session = new SurfaceSession(surfaceId, instanceId, renderer);
        SurfaceSession old;
        synchronized (mLock) {
            old = mSessions.get(surfaceId);
            mSessions.put(surfaceId, session);
        }
        if (old != null) old.kill();
        return session;
    }

    public SurfaceSession get(int surfaceId) {
        synchronized (mLock) {
            return mSessions.get(surfaceId);
        }
    }

    public SurfaceSession getLive(int surfaceId) {
        SurfaceSession session = get(surfaceId);
        return session != null && session.isAlive() ? session : null;
    }

    public boolean isLive(int surfaceId) {
        return getLive(surfaceId) != null;
    }

    public ViewRenderer rendererForSurface(int surfaceId) {
        SurfaceSession session = getLive(surfaceId);
        return session != null ? session.renderer() : null;
    }

    public List<SurfaceSession> sessionsForInstance(int instanceId) {
        List<SurfaceSession> result = new ArrayList<>();
        synchronized (mLock) {
            for (int i = 0; i < mSessions.size(); i++) {
                if (mSessions.valueAt(i).instanceId() == instanceId) result.add(mSessions.valueAt(i));
            }
        }
        return result;
    }

    /** Removes and kills the session; with removeViews its root view leaves the parent it was attached to. */
    public SurfaceSession destroySurface(int surfaceId, boolean removeViews) {
        SurfaceSession session;
        synchronized (mLock) {
            session = mSessions.get(surfaceId);
            mSessions.remove(surfaceId);
        }
        if (session == null) return null;
        session.kill();
        ViewRenderer renderer = session.renderer();
        if (removeViews && renderer != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                View root = renderer.getView(renderer.getViewByID("root"));
                if (root != null && root.getParent() instanceof ViewGroup)
                    ((ViewGroup) root.getParent()).removeView(root);
            });
        }
        return session;
    }

    public void destroySurfacesForInstance(int instanceId) {
        for (SurfaceSession session : sessionsForInstance(instanceId))
            destroySurface(session.surfaceId(), true);
    }
}
