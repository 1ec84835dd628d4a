/*
 * Gets its code and message from a handler function: the constructor sends one request holding an
 * operation code under -99999987 and the expected result class under -99999985. If the handler
 * returns a SparseArray, it is wrapped into values, and getCode and getMsg read keys from it.
 */
package com.lorradex.ad;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.lorradex.annotation.ApiCodes;
import com.lorradex.common.DefaultValues;
import com.bytedance.sdk.openadsdk.c;

import java.util.function.Function;

@ApiCodes(codes = {0, 1, 2, 41})
public class AdResponse extends c {
    public ValueSet values = DefaultValues.emptyValues;
    public final Function<SparseArray<Object>, Object> handler;

    public AdResponse(Function<SparseArray<Object>, Object> handler) {
        if (handler == null) {
            handler = DefaultValues.defaultInvoker;
        }
        this.handler = handler;

        SparseArray<Object> data = new SparseArray<>();
        data.put(-99999987, -99999986);
        data.put(-99999985, SparseArray.class);

        // A null or non-SparseArray result leaves values as DefaultValues.emptyValues, so the
        // getters then read from that default set.
        Object result = handler.apply(data);
        if (result instanceof SparseArray) {
            values = DefaultValues.wrap((SparseArray<Object>) result).build();
        }
    }

    @Override
    public int getCode() {
        return values.intValue(263001);
    }

    @Override
    public String getMsg() {
        return values.stringValue(263002);
    }
}
