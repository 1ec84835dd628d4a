// Stand-in for the ad runtime's video player (outside code). Members only; behaviour comes in part 2.
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;
import android.view.View;

public class VideoPlayer {
    public interface ProgressCallback { void onProgress(int handle, float position, float duration); }
    public interface HandleCallback { void on(int handle); }
    public interface ErrorCallback { void onError(int handle, int what, int extra); }
    public interface SizeCallback { void onSize(int handle, int width, int height); }

    private int mNextHandle = 1;

    public VideoPlayer(Context context) {}
    public void setProgressCallback(ProgressCallback callback) {}
    public void setCompleteCallback(HandleCallback callback) {}
    public void setErrorCallback(ErrorCallback callback) {}
    public void setRetryCallback(ErrorCallback callback) {}
    public void setPreparedCallback(HandleCallback callback) {}
    public void setSizeCallback(SizeCallback callback) {}
    public void setFirstFrameCallback(HandleCallback callback) {}
    public synchronized int allocateHandle() { return mNextHandle++; }
    public void createForHandle(int handle, String url, boolean loop) {}
    public View acquireViewForMount(int handle) { return null; }
    public void destroy(int handle) {}
    public float getDuration(int handle) { return 0f; }
    public float getPosition(int handle) { return 0f; }
    public float getVideoWidth(int handle) { return 0f; }
    public float getVideoHeight(int handle) { return 0f; }
    public void play(int handle) {}
    public void pause(int handle) {}
    public void stop(int handle) {}
    public void seek(int handle, float seconds) {}
    public void setVolume(int handle, float volume) {}
    public void setLooping(int handle, boolean loop) {}
    public void pauseAll() {}
    public void resumeAll() {}
    public void releaseAll() {}
}
