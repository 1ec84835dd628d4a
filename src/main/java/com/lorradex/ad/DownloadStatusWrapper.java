/*
 * Forwards the two h methods to the invoker as fire-and-forget calls: each sends only its call
 * code, with Void.class as the expected return type, and discards whatever the invoker returns.
 * Nothing is cached, so every call reaches the invoker.
 */
package com.lorradex.ad;

import android.util.SparseArray;

import com.lorradex.annotation.ApiCodes;
import com.lorradex.common.DefaultValues;
import com.bytedance.sdk.openadsdk.h;

import java.util.function.Function;

@ApiCodes(codes = {0, 1, 2, 54})
public class DownloadStatusWrapper implements h {

    public final Function<SparseArray<Object>,Object> invoker;

    public DownloadStatusWrapper(Function<SparseArray<Object>, Object> invoker) {
        if (invoker == null) {
            invoker = DefaultValues.defaultInvoker;
        }
        this.invoker = invoker;
    }

    @Override
    public void cancelDownload() {

        // The initial capacity of 1 is only a sizing hint; the array grows to hold both entries.
        SparseArray<Object> p = new SparseArray<>(1);
        p.put(-99999987, 222102);
        p.put(-99999985, Void.class);

        invoker.apply(p);

    }

    @Override
    public void changeDownloadStatus() {

        SparseArray<Object> p = new SparseArray<>(1);
        p.put(-99999987, 222101);
        p.put(-99999985, Void.class);

        invoker.apply(p);

    }
}
