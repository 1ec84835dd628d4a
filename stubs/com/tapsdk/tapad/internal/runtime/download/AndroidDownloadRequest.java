// Stand-in for the ad runtime's download request (outside code): what to fetch (URLs in order,
// each with its epoch-second deadline), where, and how to check it.
package com.tapsdk.tapad.internal.runtime.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AndroidDownloadRequest {
    final String targetDirectory;
    final List<String> urls;
    final List<Long> deadlines;
    final boolean resumable;
    final String fileName;
    final String md5;
    final long expectedSize;
    final int apkVerifyType;
    final int connectTimeoutMs;
    final int readTimeoutMs;
    final int maxRetries;
    final Map<String, String> headers;

    private AndroidDownloadRequest(Builder b) {
        targetDirectory = b.targetDirectory;
        urls = Collections.unmodifiableList(new ArrayList<>(b.urls));
        deadlines = Collections.unmodifiableList(new ArrayList<>(b.deadlines));
        resumable = b.resumable;
        fileName = b.fileName;
        md5 = b.md5;
        expectedSize = b.expectedSize;
        apkVerifyType = b.apkVerifyType;
        connectTimeoutMs = b.connectTimeoutMs;
        readTimeoutMs = b.readTimeoutMs;
        maxRetries = b.maxRetries;
        headers = Collections.unmodifiableMap(new LinkedHashMap<>(b.headers));
    }

    public static final class Builder {
        private String targetDirectory;
        private final List<String> urls = new ArrayList<>();
        private final List<Long> deadlines = new ArrayList<>();
        private boolean resumable = true;
        private String fileName;
        private String md5;
        private long expectedSize = -1;
        private int apkVerifyType;
        private int connectTimeoutMs = 15000;
        private int readTimeoutMs = 30000;
        private int maxRetries = 2;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public Builder targetDirectory(String directory) { targetDirectory = directory; return this; }
        public Builder url(String url, long deadlineEpochSeconds) {
            urls.add(url);
            deadlines.add(deadlineEpochSeconds);
            return this;
        }
        public Builder resumable(boolean value) { resumable = value; return this; }
        public Builder fileName(String value) { fileName = value; return this; }
        public Builder md5(String value) { md5 = value; return this; }
        public Builder expectedSize(long value) { expectedSize = value; return this; }
        public Builder apkVerifyType(int value) { apkVerifyType = value; return this; }
        public Builder connectTimeout(int ms) { connectTimeoutMs = ms; return this; }
        public Builder readTimeout(int ms) { readTimeoutMs = ms; return this; }
        public Builder maxRetries(int value) { maxRetries = value; return this; }
        public Builder header(String name, String value) { headers.put(name, value); return this; }
        public AndroidDownloadRequest build() { return new AndroidDownloadRequest(this); }
    }
}
