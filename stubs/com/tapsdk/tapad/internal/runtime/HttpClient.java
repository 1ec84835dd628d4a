// Stand-in for the ad runtime's HTTP client (outside code), on OkHttp: requests keyed by the
// runtime's request id, answered through the callback. Methods: 0 GET, 1 POST, 2 PUT, 3 DELETE,
// 4 HEAD, 5 PATCH. Headers: a JSON object of name -> value. Error codes: 0 none (statusCode is
// the HTTP status), 1 request failed, 2 cancelled. After shutdown() the next request builds a
// new client.
package com.tapsdk.tapad.internal.runtime;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpClient {

    public interface ResponseCallback {
        void onComplete(int requestId, int statusCode, int errorCode, String errorMessage, byte[] body);
    }

    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "PATCH"};
    private static final HttpClient INSTANCE = new HttpClient();

    private final Map<Integer, Call> mCalls = new ConcurrentHashMap<>();
    private volatile ResponseCallback mCallback;
    private OkHttpClient mClient;

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void setCallback(ResponseCallback callback) {
        mCallback = callback;
    }

    private synchronized OkHttpClient client() {
        if (mClient == null) mClient = new OkHttpClient();
        return mClient;
    }

    private void deliver(int requestId, int statusCode, int errorCode, String message, byte[] body) {
        ResponseCallback callback = mCallback;
        if (callback != null) callback.onComplete(requestId, statusCode, errorCode, message, body);
    }

    public int request(int requestId, int method, String url, String headers, byte[] body) {
        Call call;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            String contentType = null;
            if (!TextUtils.isEmpty(headers)) {
                JSONObject object = new JSONObject(headers);
                Iterator<String> names = object.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    builder.header(name, object.getString(name));
                    if ("content-type".equalsIgnoreCase(name)) contentType = object.getString(name);
                }
            }
            String verb = METHODS[method];
            RequestBody requestBody = null;
            if (method == 1 || method == 2 || method == 5 || (method == 3 && body != null)) {
                requestBody = RequestBody.create(body != null ? body : new byte[0],
                    contentType != null ? MediaType.parse(contentType) : null);
            }
            call = client().newCall(builder.method(verb, requestBody).build());
        } catch (Exception e) {
            deliver(requestId, 0, 1, String.valueOf(e.getMessage()), null);
            return -1;
        }
        mCalls.put(requestId, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                mCalls.remove(requestId, c);
                deliver(requestId, 0, c.isCanceled() ? 2 : 1, String.valueOf(e.getMessage()), null);
            }

            @Override
            public void onResponse(Call c, Response response) {
                mCalls.remove(requestId, c);
                try (ResponseBody responseBody = response.body()) {
                    deliver(requestId, response.code(), 0, response.message(),
                        responseBody != null ? responseBody.bytes() : null);
                } catch (IOException e) {
                    deliver(requestId, 0, 1, String.valueOf(e.getMessage()), null);
                }
            }
        });
        return requestId;
    }

    /** 1 when a pending request was cancelled, 0 when none was pending under that id. */
    public int cancel(int requestId) {
        Call call = mCalls.remove(requestId);
        if (call == null) return 0;
        call.cancel();
        return 1;
    }

    public synchronized void shutdown() {
        for (Call call : mCalls.values()) call.cancel();
        mCalls.clear();
        if (mClient != null) {
            mClient.dispatcher().executorService().shutdown();
            mClient.connectionPool().evictAll();
            mClient = null;
        }
    }
}
