/*
 * Keeps the invoker for one filter word and reads no values of its own. A null invoker is replaced
 * by the default, which answers every request with null.
 */
package com.lorradex.ad;

import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.j_2;
import com.lorradex.common.DefaultValues;

import java.util.function.Function;

/**
 * One dislike filter word on the invoker side.
 */
public class FilterWordWrapper implements j_2 {

    public final Function<SparseArray<Object>, Object> invoker;

    public FilterWordWrapper(Function<SparseArray<Object>, Object> invoker) {
        this.invoker = invoker == null ? DefaultValues.defaultInvoker : invoker;
    }
}
