// Stand-in for the ad runtime's asset transfer executor (outside code). The spec format belongs
// to the runtime; this plain stand-in runs each spec on its own worker thread and acknowledges it
// by handing its bytes back as the fact.
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class AssetTransferExecutor {

    public interface FactSink {
        void submit(byte[] fact);
    }

    private final FactSink mSink;
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    public AssetTransferExecutor(Context context, FactSink sink) {
        mSink = sink;
    }

    public void execute(byte[] spec) {
        if (spec == null) return;
        try {
            mWorker.execute(() -> mSink.submit(spec.clone()));
        } catch (RejectedExecutionException ignored) {
        }
    }

    public void release() {
        mWorker.shutdownNow();
    }
}
