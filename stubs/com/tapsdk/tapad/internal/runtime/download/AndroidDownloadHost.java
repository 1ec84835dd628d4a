// Stand-in for the ad runtime's download host (outside code), on OkHttp: one worker per task,
// URLs tried in order (a URL past its deadline is skipped), retries, HTTP Range resume into
// "<name>.part", pause/resume/cancel, md5 and size checks, a progress notification. start returns
// the task's handle (> 0), or -1. Error codes: 1 network/HTTP, 2 md5 mismatch, 3 size mismatch,
// 4 not an APK (apkVerifyType 1: the file must be a ZIP archive), 5 file I/O, 6 no URL in date.
package com.tapsdk.tapad.internal.runtime.download;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.tapsdk.tapad.internal.runtime.image.MechanicalImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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

    private static final String CHANNEL = "tapad_downloads";
    private static AndroidDownloadHost sInstance;

    private final Context mContext;
    private final OkHttpClient mClient = new OkHttpClient();
    private final ExecutorService mWorkers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "tapad-download");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger mNextHandle = new AtomicInteger(1);
    private final Map<Integer, Task> mTasks = new ConcurrentHashMap<>();

    private static final int RUNNING = 0, PAUSED = 1, CANCELED = 2;

    private final class Task {
        final int taskId;
        final int handle;
        final AndroidDownloadRequest request;
        final String name;
        final NotificationSpec notification;
        final Observer observer;
        final NotificationCompat.Builder builder;
        volatile int state = RUNNING;
        volatile Call call;
        volatile long done;
        volatile long total = -1;

        Task(int taskId, AndroidDownloadRequest request, String name, NotificationSpec notification,
            Observer observer) {
            this.taskId = taskId;
            this.name = name;
            this.handle = mNextHandle.getAndIncrement();
            this.request = request;
            this.notification = notification;
            this.observer = observer;
            this.builder = new NotificationCompat.Builder(mContext, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(notification.title)
                .setOnlyAlertOnce(true);
        }

        float progress() {
            return total > 0 ? Math.min(1f, done / (float) total) : 0f;
        }

        File target() {
            return new File(request.targetDirectory, name);
        }

        File part() {
            return new File(request.targetDirectory, name + ".part");
        }
    }

    private AndroidDownloadHost(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AndroidDownloadHost get(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext())
            sInstance = new AndroidDownloadHost(context);
        return sInstance;
    }

    public File getDefaultDirectory() {
        return new File(mContext.getFilesDir(), "tapad/downloads");
    }

    /** The simple form: payload is the URL; the file takes the URL's name in the default folder. */
    public int start(String url, int taskId, NotificationSpec notification, Observer observer) {
        if (TextUtils.isEmpty(url)) return -1;
        String name = DownloadUtils.extractFileName(url);
        return start(new AndroidDownloadRequest.Builder()
            .targetDirectory(getDefaultDirectory().getAbsolutePath())
            .url(url, Long.MAX_VALUE)
            .fileName(name.isEmpty() ? "download-" + taskId : name)
            .build(), taskId, notification, observer);
    }

    public int start(AndroidDownloadRequest request, int taskId, NotificationSpec notification, Observer observer) {
        if (request.urls.isEmpty() || request.targetDirectory == null) return -1;
        String name = TextUtils.isEmpty(request.fileName)
            ? DownloadUtils.extractFileName(request.urls.get(0)) : request.fileName;
        if (name.isEmpty()) return -1;
        Task task = new Task(taskId, request, name, notification, observer);
        Task old = mTasks.putIfAbsent(taskId, task);
        if (old != null) return -1;
        if (!TextUtils.isEmpty(notification.iconUrl)) {
            try {
                MechanicalImageLoader.loadBitmap(mContext, notification.iconUrl,
                    MechanicalImageLoader.Options.builder().targetSize(128, 128).build(),
                    (r, bitmap, error) -> task.builder.setLargeIcon(bitmap));
            } catch (Exception ignored) {
            }
        }
        mWorkers.execute(() -> run(task));
        return task.handle;
    }

    public void pause(int taskId) {
        Task task = mTasks.get(taskId);
        if (task == null || task.state != RUNNING) return;
        task.state = PAUSED;
        Call call = task.call;
        if (call != null) call.cancel();
    }

    public void resume(int taskId) {
        Task task = mTasks.get(taskId);
        if (task == null || task.state != PAUSED) return;
        synchronized (task) {
            // The worker may still be unwinding from the pause: it reports the pause first.
            task.state = RUNNING;
        }
        task.observer.onResumed(task.taskId, task.handle, task.progress());
        mWorkers.execute(() -> run(task));
    }

    public void cancel(int taskId) {
        Task task = mTasks.remove(taskId);
        if (task == null) return;
        int before = task.state;
        task.state = CANCELED;
        Call call = task.call;
        if (call != null) call.cancel();
        if (before == PAUSED) finishCanceled(task);
    }

    private void finishCanceled(Task task) {
        task.part().delete();
        NotificationManagerCompat.from(mContext).cancel(task.handle);
        task.observer.onCanceled(task.taskId, task.handle);
    }

    private void run(Task task) {
        synchronized (task) {
            AndroidDownloadRequest request = task.request;
            String error = "no URL in date";
            int code = 6;
            for (int attempt = 0; attempt <= Math.max(0, request.maxRetries); attempt++) {
                for (int i = 0; i < request.urls.size(); i++) {
                    if (request.deadlines.get(i) <= System.currentTimeMillis() / 1000L) continue;
                    try {
                        fetch(task, request.urls.get(i));
                        code = verify(task);
                        if (code == 0) {
                            complete(task);
                            return;
                        }
                        error = "check failed";
                        task.part().delete();
                        task.target().delete();
                    } catch (IOException e) {
                        if (task.state == PAUSED) {
                            task.observer.onPaused(task.taskId, task.handle, task.progress());
                            return;
                        }
                        if (task.state == CANCELED) {
                            finishCanceled(task);
                            return;
                        }
                        code = e instanceof FileIOException ? 5 : 1;
                        error = String.valueOf(e.getMessage());
                    }
                }
            }
            mTasks.remove(task.taskId, task);
            NotificationManagerCompat.from(mContext).cancel(task.handle);
            task.observer.onError(task.taskId, task.handle, code, error);
        }
    }

    private static final class FileIOException extends IOException {
        FileIOException(IOException cause) {
            super(cause.getMessage(), cause);
        }
    }

    private void fetch(Task task, String url) throws IOException {
        AndroidDownloadRequest request = task.request;
        File part = task.part();
        File directory = part.getParentFile();
        if (directory != null && !directory.isDirectory() && !directory.mkdirs())
            throw new FileIOException(new IOException("cannot create " + directory));
        if (!request.resumable) part.delete();
        long existing = part.length();
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : request.headers.entrySet())
            builder.header(header.getKey(), header.getValue());
        if (existing > 0) builder.header("Range", "bytes=" + existing + "-");
        OkHttpClient client = mClient.newBuilder()
            .connectTimeout(request.connectTimeoutMs, TimeUnit.MILLISECONDS)
            .readTimeout(request.readTimeoutMs, TimeUnit.MILLISECONDS)
            .build();
        Call call = client.newCall(builder.build());
        task.call = call;
        if (task.state != RUNNING) call.cancel();
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            boolean append = existing > 0 && response.code() == 206;
            long length = response.body().contentLength();
            task.done = append ? existing : 0;
            task.total = length >= 0 ? task.done + length : request.expectedSize;
            int lastPercent = -1;
            try (InputStream in = response.body().byteStream();
                 OutputStream out = openPart(part, append)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException e) {
                        throw new FileIOException(e);
                    }
                    task.done += n;
                    int percent = (int) (task.progress() * 100);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notifyProgress(task, percent);
                        task.observer.onProgress(task.taskId, task.handle, task.progress(), task.done, task.total);
                    }
                }
            }
        }
    }

    private static OutputStream openPart(File part, boolean append) throws FileIOException {
        try {
            return new FileOutputStream(part, append);
        } catch (IOException e) {
            throw new FileIOException(e);
        }
    }

    /** 0 when the file passes the request's checks, else the error code. */
    private int verify(Task task) throws IOException {
        AndroidDownloadRequest request = task.request;
        File part = task.part();
        if (request.expectedSize >= 0 && part.length() != request.expectedSize) return 3;
        if (!TextUtils.isEmpty(request.md5) && !request.md5.equalsIgnoreCase(md5(part))) return 2;
        if (request.apkVerifyType == 1) {
            byte[] head = new byte[4];
            try (InputStream in = new FileInputStream(part)) {
                if (in.read(head) != 4 || head[0] != 'P' || head[1] != 'K' || head[2] != 3 || head[3] != 4) return 4;
            }
        }
        return 0;
    }

    static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) digest.update(buffer, 0, n);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private void complete(Task task) throws IOException {
        File target = task.target();
        target.delete();
        if (!task.part().renameTo(target)) throw new FileIOException(new IOException("cannot move " + target));
        mTasks.remove(task.taskId, task);
        task.builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setProgress(0, 0, false)
            .setContentText("100%");
        postNotification(task);
        task.observer.onComplete(task.taskId, task.handle, target);
    }

    private void notifyProgress(Task task, int percent) {
        task.builder.setProgress(100, percent, task.total <= 0).setContentText(percent + "%");
        postNotification(task);
    }

    private void postNotification(Task task) {
        if (Build.VERSION.SDK_INT >= 33 && mContext.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED) return;
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Downloads",
                NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(task.handle, task.builder.build());
    }
}
