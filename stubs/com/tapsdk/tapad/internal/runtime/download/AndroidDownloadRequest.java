// Stand-in for the ad runtime's download request (outside code). Members only; behaviour comes in part 2.
package com.tapsdk.tapad.internal.runtime.download;

public class AndroidDownloadRequest {
    public static final class Builder {
        public Builder targetDirectory(String directory) { return this; }
        public Builder url(String url, long deadlineEpochSeconds) { return this; }
        public Builder resumable(boolean resumable) { return this; }
        public Builder fileName(String fileName) { return this; }
        public Builder md5(String md5) { return this; }
        public Builder expectedSize(long size) { return this; }
        public Builder apkVerifyType(int type) { return this; }
        public Builder connectTimeout(int ms) { return this; }
        public Builder readTimeout(int ms) { return this; }
        public Builder maxRetries(int retries) { return this; }
        public Builder header(String name, String value) { return this; }
        public AndroidDownloadRequest build() { return new AndroidDownloadRequest(); }
    }
}
