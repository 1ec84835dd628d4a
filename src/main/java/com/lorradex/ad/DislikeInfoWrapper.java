/*
 * Adapts an invoker function to the g_2 interface by taking one snapshot: the constructor calls
 * the invoker once and, if it returns a SparseArray, keeps it as a ValueSet. getFilterWords then
 * reads a list from that snapshot and wraps each element in a FilterWordWrapper, so the words
 * reflect what the invoker returned at construction time.
 */
package com.lorradex.ad;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.lorradex.annotation.ApiCodes;
import com.lorradex.common.DefaultValues;
import com.bytedance.sdk.openadsdk.g_2;
import com.bytedance.sdk.openadsdk.j_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

@ApiCodes(codes = {0, 1, 2, 52})
public class DislikeInfoWrapper implements g_2 {

    public final Function<SparseArray<Object>,Object> invoker;

    public ValueSet values = DefaultValues.emptyValues;

    public DislikeInfoWrapper(Function<SparseArray<Object>, Object > invoker) {
        // A null invoker falls back to DefaultValues.defaultInvoker before the snapshot call below
        // uses it.
        if (invoker == null) {
            invoker = DefaultValues.defaultInvoker;
        }
        this.invoker = invoker;

        // -99999987 holds the call code, -99999985 the expected return type
        SparseArray<Object> p = new SparseArray<>();
        p.put(-99999987, -99999986);
        p.put(-99999985, SparseArray.class);
        Object v = invoker.apply(p);
        // Any other result, null included, leaves values as DefaultValues.emptyValues.
        if (v instanceof SparseArray) {
            this.values = DefaultValues.wrap((SparseArray<Object>) v).build();
        }
    }

    @Override
    public List<j_2> getFilterWords() {

        /// 通过Method code从初始化时获得的值中获取返回值
        List<Object> filterWords = values.objectValue(243001, List.class);

        /// 判断是否获取到返回值
        if (filterWords == null) {
            filterWords = new ArrayList<>(0);
        }

        /// 转换
        List<j_2> words = new ArrayList<>();

        // Each call builds a new list: two stored entries give two FilterWordWrappers, each over
        // ValueConverter.convert of its entry.
        if (!filterWords.isEmpty()) {
            Iterator iterator = filterWords.iterator();
            while (iterator.hasNext()) {
                Object nextFilterWord = iterator.next();
                words.add(new FilterWordWrapper(ValueConverter.convert(nextFilterWord)));
            }
        }

        return words;

    }
}
