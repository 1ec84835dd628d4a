/*
 * Exposes image metadata for j0_2 from a snapshot taken once in the constructor: one invoker call
 * returns a SparseArray that is kept as a ValueSet, and each getter reads a fixed key from it
 * without calling the invoker again. If the invoker returns anything but a SparseArray, the
 * getters read from DefaultValues.emptyValues.
 */
package com.lorradex.ad;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.lorradex.annotation.ApiCodes;
import com.lorradex.common.DefaultValues;
import com.bytedance.sdk.openadsdk.j0_2;

import java.util.function.Function;

@ApiCodes(codes = {0, 1, 2, 89})
public class ImageInfoWrapper extends j0_2 {

    public final Function<SparseArray<Object>, Object> invoker;

    public ValueSet values = DefaultValues.emptyValues;

    public ImageInfoWrapper(Function<SparseArray<Object>, Object> invoker) {
        if (invoker == null) {
            invoker = DefaultValues.defaultInvoker;
        }
        this.invoker = invoker;

        // -99999987 holds the call code, -99999985 the expected return type
        SparseArray<Object> p = new SparseArray<>();
        p.put(-99999987, -99999986);
        p.put(-99999985, SparseArray.class);
        Object v = invoker.apply(p);
        if (v instanceof SparseArray) {
            this.values = DefaultValues.wrap((SparseArray<Object>) v).build();
        }
    }

    // Keys 230001 to 230005 hold width, height, URL, duration and validity; they must match the
    // keys in the SparseArray the invoker returns.
    @Override
    public double getDuration() {
        return values.doubleValue(230004);
    }

    @Override
    public int getHeight() {
        return values.intValue(230002);
    }

    @Override
    public String getImageUrl() {
        return values.stringValue(230003);
    }

    @Override
    public int getWidth() {
        return values.intValue(230001);
    }

    @Override
    public boolean isValid() {
        return values.booleanValue(230005);
    }
}
