/*
 * Gets its values from the invoker once, at construction, as a single snapshot, and each getter
 * reads one string key from that snapshot. Later changes on the invoker side are not seen. With no
 * usable reply, every getter returns null.
 */
package com.lorradex.ad;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.f_2;
import com.lorradex.common.DefaultValues;

import java.util.function.Function;

/**
 * The compliance info of the app an ad offers, read like the other value wrappers from values
 * fetched once at construction (keys 229001 to 229006).
 */
public class ComplianceInfoWrapper implements f_2 {

    public final Function<SparseArray<Object>, Object> invoker;

    public ValueSet values = DefaultValues.emptyValues;

    public ComplianceInfoWrapper(Function<SparseArray<Object>, Object> invoker) {
        // A null invoker is swapped for the default one. That one answers with null, so values
        // stays at the empty defaults.
        if (invoker == null) {
            invoker = DefaultValues.defaultInvoker;
        }
        this.invoker = invoker;

        // The request is a SparseArray with two fixed entries. The reply is used only if it is
        // itself a SparseArray.
        SparseArray<Object> p = new SparseArray<>();
        p.put(-99999987, -99999986);
        p.put(-99999985, SparseArray.class);
        Object v = invoker.apply(p);
        if (v instanceof SparseArray) {
            // build() clones the reply, so the wrapper keeps its own copy. A null reply, or one of
            // any other type, leaves values empty.
            this.values = DefaultValues.wrap((SparseArray<Object>) v).build();
        }
    }

    @Override
    public String getAppName() {
        // stringValue gives null when the key is absent or holds something other than a String.
        return values.stringValue(229001);
    }

    @Override
    public String getAppVersion() {
        return values.stringValue(229002);
    }

    @Override
    public String getDeveloperName() {
        return values.stringValue(229003);
    }

    @Override
    public String getPrivacyUrl() {
        return values.stringValue(229004);
    }

    @Override
    public String getFunctionDescUrl() {
        return values.stringValue(229005);
    }

    @Override
    public String getPermissionUrl() {
        return values.stringValue(229006);
    }
}
