package com.lorradex.common;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;

import java.util.function.Function;

/**
 * What a wrapper falls back to: values that are all at their defaults and an invoker that answers
 * every call with null. wrap(...).build() turns a values snapshot into a ValueSet.
 */
public final class DefaultValues {

    public static final ValueSet emptyValues = new Values(new SparseArray<>());

    public static final Function<SparseArray<Object>, Object> defaultInvoker = request -> null;

    private DefaultValues() {
    }

    public static Builder wrap(SparseArray<Object> values) {
        return new Builder(values);
    }

    public static final class Builder {
        private final SparseArray<Object> values;

        private Builder(SparseArray<Object> values) {
            this.values = values;
        }

        public ValueSet build() {
            return new Values(values.clone());
        }
    }

    /**
     * A value of another type than asked for counts as missing: 0, false or null.
     */
    private static final class Values implements ValueSet {
        private final SparseArray<Object> values;

        Values(SparseArray<Object> values) {
            this.values = values;
        }

        @Override
        public int intValue(int key) {
            Object value = values.get(key);
            return value instanceof Number ? ((Number) value).intValue() : 0;
        }

        @Override
        public double doubleValue(int key) {
            Object value = values.get(key);
            return value instanceof Number ? ((Number) value).doubleValue() : 0d;
        }

        @Override
        public boolean booleanValue(int key) {
            return Boolean.TRUE.equals(values.get(key));
        }

        @Override
        public String stringValue(int key) {
            return objectValue(key, String.class);
        }

        @Override
        public <T> T objectValue(int key, Class<T> type) {
            Object value = values.get(key);
            return type.isInstance(value) ? type.cast(value) : null;
        }
    }
}
