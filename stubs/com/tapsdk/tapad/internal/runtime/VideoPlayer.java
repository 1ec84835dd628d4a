// Stand-in for the ad runtime's video player (outside code), on MediaPlayer and a TextureView per
// handle. Times are seconds. Events: prepared, size, first frame, progress (every 250 ms while
// playing), completion; an error is retried once (retry callback), then reported. Main thread.
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class VideoPlayer {
    public interface ProgressCallback { void onProgress(int handle, float position, float duration); }
    public interface HandleCallback { void on(int handle); }
    public interface ErrorCallback { void onError(int handle, int what, int extra); }
    public interface SizeCallback { void onSize(int handle, int width, int height); }

    private static final long PROGRESS_INTERVAL_MS = 250;

    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final AtomicInteger mNextHandle = new AtomicInteger(1);
    private final SparseArray<Player> mPlayers = new SparseArray<>();
    private ProgressCallback mProgress;
    private HandleCallback mComplete, mPrepared, mFirstFrame;
    private ErrorCallback mError, mRetry;
    private SizeCallback mSize;

    private final class Player {
        final int handle;
        final String url;
        final MediaPlayer mp = new MediaPlayer();
        TextureView view;
        boolean prepared, playWhenReady, pausedByAll, retried;
        final Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (prepared && mp.isPlaying()) {
                    if (mProgress != null) mProgress.onProgress(handle, getPosition(handle), getDuration(handle));
                    mMain.postDelayed(this, PROGRESS_INTERVAL_MS);
                }
            }
        };

        Player(int handle, String url, boolean loop) {
            this.handle = handle;
            this.url = url;
            mp.setLooping(loop);
            mp.setOnPreparedListener(p -> {
                prepared = true;
                if (mPrepared != null) mPrepared.on(handle);
                if (mp.getVideoWidth() > 0 && mSize != null) mSize.onSize(handle, mp.getVideoWidth(), mp.getVideoHeight());
                if (playWhenReady) play(handle);
            });
            mp.setOnVideoSizeChangedListener((p, w, h) -> {
                if (mSize != null && w > 0 && h > 0) mSize.onSize(handle, w, h);
            });
            mp.setOnInfoListener((p, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && mFirstFrame != null) mFirstFrame.on(handle);
                return false;
            });
            mp.setOnCompletionListener(p -> {
                mMain.removeCallbacks(tick);
                if (mComplete != null) mComplete.on(handle);
            });
            mp.setOnErrorListener((p, what, extra) -> {
                mMain.removeCallbacks(tick);
                if (!retried) {
                    retried = true;
                    if (mRetry != null) mRetry.onError(handle, what, extra);
                    prepare();
                } else if (mError != null) {
                    mError.onError(handle, what, extra);
                }
                return true;
            });
        }

        void prepare() {
            prepared = false;
            try {
                mp.reset();
                mp.setDataSource(url);
                if (view != null && view.getSurfaceTexture() != null) mp.setSurface(new Surface(view.getSurfaceTexture()));
                mp.prepareAsync();
            } catch (Exception e) {
                if (mError != null) mError.onError(handle, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public VideoPlayer(Context context) {
        mContext = context;
    }

    public void setProgressCallback(ProgressCallback callback) { mProgress = callback; }
    public void setCompleteCallback(HandleCallback callback) { mComplete = callback; }
    public void setErrorCallback(ErrorCallback callback) { mError = callback; }
    public void setRetryCallback(ErrorCallback callback) { mRetry = callback; }
    public void setPreparedCallback(HandleCallback callback) { mPrepared = callback; }
    public void setSizeCallback(SizeCallback callback) { mSize = callback; }
    public void setFirstFrameCallback(HandleCallback callback) { mFirstFrame = callback; }

    public int allocateHandle() {
        return mNextHandle.getAndIncrement();
    }

    public void createForHandle(int handle, String url, boolean loop) {
        destroy(handle);
        Player player = new Player(handle, url, loop);
        mPlayers.put(handle, player);
        player.prepare();
    }

    public View acquireViewForMount(int handle) {
        Player player = mPlayers.get(handle);
        if (player == null) return null;
        if (player.view == null) {
            player.view = new TextureView(mContext);
            player.view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override public void onSurfaceTextureAvailable(SurfaceTexture texture, int w, int h) {
                    player.mp.setSurface(new Surface(texture));
                }
                @Override public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int w, int h) {}
                @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    player.mp.setSurface(null);
                    return true;
                }
                @Override public void onSurfaceTextureUpdated(SurfaceTexture texture) {}
            });
        }
        return player.view;
    }

    public void destroy(int handle) {
        Player player = mPlayers.get(handle);
        if (player == null) return;
        mPlayers.remove(handle);
        mMain.removeCallbacks(player.tick);
        player.mp.release();
    }

    public float getDuration(int handle) {
        Player p = mPlayers.get(handle);
        return p != null && p.prepared ? p.mp.getDuration() / 1000f : 0f;
    }

    public float getPosition(int handle) {
        Player p = mPlayers.get(handle);
        return p != null && p.prepared ? p.mp.getCurrentPosition() / 1000f : 0f;
    }

    public float getVideoWidth(int handle) {
        Player p = mPlayers.get(handle);
        return p != null && p.prepared ? p.mp.getVideoWidth() : 0f;
    }

    public float getVideoHeight(int handle) {
        Player p = mPlayers.get(handle);
        return p != null && p.prepared ? p.mp.getVideoHeight() : 0f;
    }

    public void play(int handle) {
        Player p = mPlayers.get(handle);
        if (p == null) return;
        p.playWhenReady = true;
        if (!p.prepared) return;
        p.mp.start();
        mMain.removeCallbacks(p.tick);
        mMain.post(p.tick);
    }

    public void pause(int handle) {
        Player p = mPlayers.get(handle);
        if (p == null) return;
        p.playWhenReady = false;
        if (p.prepared && p.mp.isPlaying()) p.mp.pause();
        mMain.removeCallbacks(p.tick);
    }

    public void stop(int handle) {
        Player p = mPlayers.get(handle);
        if (p == null) return;
        pause(handle);
        if (p.prepared) p.mp.seekTo(0);
    }

    public void seek(int handle, float seconds) {
        Player p = mPlayers.get(handle);
        if (p != null && p.prepared) p.mp.seekTo((int) (seconds * 1000));
    }

    public void setVolume(int handle, float volume) {
        Player p = mPlayers.get(handle);
        if (p != null) p.mp.setVolume(volume, volume);
    }

    public void setLooping(int handle, boolean loop) {
        Player p = mPlayers.get(handle);
        if (p != null) p.mp.setLooping(loop);
    }

    public void pauseAll() {
        for (int i = 0; i < mPlayers.size(); i++) {
            Player p = mPlayers.valueAt(i);
            p.pausedByAll = p.prepared && p.mp.isPlaying();
            if (p.pausedByAll) pause(p.handle);
        }
    }

    public void resumeAll() {
        for (int i = 0; i < mPlayers.size(); i++) {
            Player p = mPlayers.valueAt(i);
            if (p.pausedByAll) play(p.handle);
            p.pausedByAll = false;
        }
    }

    public void releaseAll() {
        for (int i = mPlayers.size() - 1; i >= 0; i--) destroy(mPlayers.keyAt(i));
    }
}
