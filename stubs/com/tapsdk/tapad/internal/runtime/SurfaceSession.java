// Stand-in for the ad runtime's surface session (outside code): one ad surface of an ad
// instance and the renderer that draws it.
package com.tapsdk.tapad.internal.runtime;

public class SurfaceSession {
    private final int mSurfaceId;
    private final int mInstanceId;
    private final ViewRenderer mRenderer;
    private volatile boolean mAlive = true;

    SurfaceSession(int surfaceId, int instanceId, ViewRenderer renderer) {
        mSurfaceId = surfaceId;
        mInstanceId = instanceId;
        mRenderer = renderer;
    }

    public int surfaceId() {
        return mSurfaceId;
    }

    public int instanceId() {
        return mInstanceId;
    }

    public ViewRenderer renderer() {
        return mRenderer;
    }

    public boolean isAlive() {
        return mAlive;
    }

    void kill() {
        mAlive = false;
    }

    /** Asks the core for the surface's fallback display spec again. */
    public void refreshFallbackDisplaySpecFromCore() {
        DirichletRuntime.getInstance().record("fallbackDisplaySpec " + mSurfaceId);
    }
}
