// Stand-in for the ad runtime's download host (outside code). Members only; behaviour comes in part 2.
package com.tapsdk.tapad.internal.runtime.download;

import android.content.Context;

import java.io.File;

public class AndroidDownloadHost {
    public interface Observer {
        void onProgress(int taskId, int handle, float progress, long downloadedBytes, long totalBytes);
        void onPaused(int taskId, int handle, float progress);
        void onResumed(int taskId, int handle, float progress);
        void onComplete(int taskId, int handle, File file);
        void onError(int taskId, int handle, int errorCode, String message);
        void onCanceled(int taskId, int handle);
    }

    public static final class NotificationSpec {
        final String title;
        final String iconUrl;

        public NotificationSpec(String title) {
            this(title, "");
        }

        public NotificationSpec(String title, String iconUrl) {
            this.title = title;
            this.iconUrl = iconUrl;
        }
    }

    private static AndroidDownloadHost sInstance;
    private final Context mContext;

    private AndroidDownloadHost(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AndroidDownloadHost get(Context context) {
        if (sInstance == null) sInstance = new AndroidDownloadHost(context);
        return sInstance;
    }

    public File getDefaultDirectory() {
        return new File(mContext.getFilesDir(), "tapad/downloads");
    }

    public int start(String url, int taskId, NotificationSpec notification, Observer observer) {
        return -1;
    }

    public int start(AndroidDownloadRequest request, int taskId, NotificationSpec notification, Observer observer) {
        return -1;
    }

    public void pause(int taskId) {}

    public void resume(int taskId) {}

    public void cancel(int taskId) {}
}
