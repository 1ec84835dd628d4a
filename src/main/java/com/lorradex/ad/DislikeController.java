/*
 * Implements TTAdDislike by forwarding each call to one handler function as a SparseArray request.
 * The request holds an operation code under -99999987, the class the caller expects back under
 * -99999985, and any argument under key 0. A null handler is replaced by
 * DefaultValues.defaultInvoker at construction, so every method can call apply without a null
 * check.
 */
package com.lorradex.ad;

import android.util.SparseArray;

import com.lorradex.annotation.ApiCodes;
import com.lorradex.common.DefaultValues;
import com.lorradex.dislike.DislikeCallbackWrapper;
import com.bytedance.sdk.openadsdk.TTAdDislike;

import java.util.function.Function;

@ApiCodes(codes = {0, 1, 2, 45})
public class DislikeController implements TTAdDislike {
    public final Function<SparseArray<Object>, Object> handler;

    public DislikeController(Function<SparseArray<Object>, Object> handler) {
        this.handler = handler == null ? DefaultValues.defaultInvoker : handler;
    }

    @Override
    public boolean isShow() {
        SparseArray<Object> data = new SparseArray<>();
        data.put(-99999987, 240105);
        data.put(-99999985, Boolean.class);
        // A null result falls back to false below; a non-null result that is not a Boolean makes
        // this cast throw ClassCastException.
        Boolean result = (Boolean) handler.apply(data);
        if (result != null) {
            return result;
        }
        return false;
    }

    @Override
    public void resetDislikeStatus() {
        SparseArray<Object> data = new SparseArray<>();
        data.put(-99999987, 240104);
        data.put(-99999985, Void.class);
        handler.apply(data);
    }

    @Override
    public void setDislikeInteractionCallback(DislikeInteractionCallback callback) {
        SparseArray<Object> data = new SparseArray<>();
        data.put(-99999987, 240102);
        data.put(-99999985, Void.class);
        // The callback goes to the handler wrapped in a DislikeCallbackWrapper rather than as the
        // raw interface instance.
        data.put(0, new DislikeCallbackWrapper(callback));
        handler.apply(data);
    }

    @Override
    public void setDislikeSource(String str) {
        SparseArray<Object> data = new SparseArray<>();
        data.put(-99999987, 240103);
        data.put(-99999985, Void.class);
        // The source string is stored without checks, so a null string reaches the handler as a
        // null entry under key 0.
        data.put(0, str);
        handler.apply(data);
    }

    @Override
    public void showDislikeDialog() {
        SparseArray<Object> data = new SparseArray<>();
        data.put(-99999987, 240101);
        data.put(-99999985, Void.class);
        handler.apply(data);
    }
}
