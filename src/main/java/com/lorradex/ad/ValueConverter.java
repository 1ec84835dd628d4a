package com.lorradex.ad;

import android.util.SparseArray;

import java.util.function.Function;

/**
 * Nested objects come from the invoker side as invokers of their own.
 */
public final class ValueConverter {

    private ValueConverter() {
    }

    /**
     * The invoker behind value; null when value is none, so the wrapper takes the default.
     */
    @SuppressWarnings("unchecked")
    public static Function<SparseArray<Object>, Object> convert(Object value) {
        return value instanceof Function ? (Function<SparseArray<Object>, Object>) value : null;
    }
}
