// Stand-in for the ad runtime's image loader (outside code): fetches with OkHttp, decodes with
// BitmapFactory downsampled to the target size, answers on the main thread. A cancelled request
// never calls back.
package com.tapsdk.tapad.internal.runtime.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public final class MechanicalImageLoader {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MechanicalImageLoader() {}

    public interface Callback {
        void onResult(Request request, Bitmap bitmap, Throwable error);
    }

    public static final class Options {
        final int width;
        final int height;

        Options(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private int width;
            private int height;

            public Builder targetSize(int width, int height) {
                this.width = width;
                this.height = height;
                return this;
            }

            public Options build() {
                return new Options(width, height);
            }
        }
    }

    public static final class Request {
        private volatile boolean mComplete;
        private Call mCall;

        public boolean isComplete() {
            return mComplete;
        }

        public void cancel() {
            mComplete = true;
            if (mCall != null) mCall.cancel();
        }
    }

    public static Request loadBitmap(Context context, String url, Options options, Callback callback) {
        Request request = new Request();
        request.mCall = CLIENT.newCall(new okhttp3.Request.Builder().url(url).build());
        request.mCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(request, null, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    Bitmap bitmap = decode(r.body().bytes(), options);
                    finish(request, bitmap, bitmap == null ? new IOException("not an image") : null, callback);
                } catch (IOException e) {
                    finish(request, null, e, callback);
                }
            }
        });
        return request;
    }

    private static Bitmap decode(byte[] bytes, Options options) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (options.width > 0 && options.height > 0
            && bounds.outWidth / (decode.inSampleSize * 2) >= options.width
            && bounds.outHeight / (decode.inSampleSize * 2) >= options.height) {
            decode.inSampleSize *= 2;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decode);
    }

    private static void finish(Request request, Bitmap bitmap, Throwable error, Callback callback) {
        MAIN.post(() -> {
            if (request.mComplete) return;
            request.mComplete = true;
            callback.onResult(request, bitmap, error);
        });
    }
}
