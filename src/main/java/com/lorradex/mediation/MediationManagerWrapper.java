/*
 * Keeps the invoker for the mediation manager and fetches no values. A null invoker is replaced by
 * the default, which answers every request with null.
 */
package com.lorradex.mediation;

import android.util.SparseArray;

import com.lorradex.common.DefaultValues;

import java.util.function.Function;

import b1.e_2;

/**
 * The ad's mediation manager on the invoker side.
 */
public class MediationManagerWrapper implements e_2 {
    public final Function<SparseArray<Object>, Object> invoker;

    public MediationManagerWrapper(Function<SparseArray<Object>, Object> invoker) {
        this.invoker = invoker == null ? DefaultValues.defaultInvoker : invoker;
    }
}
