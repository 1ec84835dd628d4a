/*
 * Checks the wrapper classes against a fake invoker built from alternating keys and values. Each
 * wrapper reads its getters from the values map the invoker returns for a snapshot request. Every
 * other request is recorded in calls, so a test can read the request's code through lastCode and
 * its arguments from the same map. Nested invokers supply the icon, the dislike info and other
 * child wrappers. A null invoker is checked to give null, empty, zero or false values without
 * throwing.
 */
package com.lorradex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.SparseArray;

import com.lorradex.dislike.DislikeCallbackWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The invoker side's part: it answers the values snapshot, records the calls and answers them. */
@RunWith(RobolectricTestRunner.class)
public class WrappersTest {
    /**
     * Holds every non-snapshot request in arrival order; all invokers made in one test share it,
     * because each one closes over this list.
     */
    private final List<SparseArray<Object>> calls = new ArrayList<>();

    /**
     * keysAndValues must alternate Integer keys with values: an odd length throws at
     * keysAndValues[i + 1], and a non-Integer key fails the cast.
     */
    private Function<SparseArray<Object>, Object> invoker(Object... keysAndValues) {
        return new Function<SparseArray<Object>, Object>() {
            @Override
            public Object apply(SparseArray<Object> request) {
                // A request whose entry at -99999987 equals -99999986 gets the snapshot. The cast
                // unboxes that entry, so every request must carry it or this throws.
                if ((int) request.get(-99999987) == -99999986) {
                    SparseArray<Object> values = new SparseArray<>();
                    for (int i = 0; i < keysAndValues.length; i += 2) {
                        values.put((int) keysAndValues[i], keysAndValues[i + 1]);
                    }
                    return values;
                }
                // Records any other request and answers it by the type asked for at -99999985.
                // Boolean gets TRUE, Function gets this same invoker so a child wrapper's calls
                // land in the same list, and anything else gets null.
                calls.add(request);
                Object type = request.get(-99999985);
                return type == Boolean.class ? Boolean.TRUE : type == Function.class ? this : null;
            }
        };
    }

    private int lastCode() {
        // Reads the code entry of the newest recorded call, and throws if nothing has been
        // recorded yet.
        return (int) calls.get(calls.size() - 1).get(-99999987);
    }

    @Test
    public void wrappersReadTheirSnapshotAndForwardCalls() {
        NativeAdWrapper ad = new NativeAdWrapper(invoker(
                140003, "Title", 140007, 2048,
                140009, invoker(230003, "https://img.example/icon.png", 230001, 64, 230005, true),
                140013, invoker(243001, List.of(invoker(), invoker())),
                140015, invoker()));
        assertEquals("Title", ad.getTitle());
        assertEquals(2048, ad.getAppSize());
        assertEquals("https://img.example/icon.png", ad.getIcon().getImageUrl());
        assertEquals(64, ad.getIcon().getWidth());
        assertTrue(ad.getIcon().isValid());
        assertEquals(2, ad.getDislikeInfo().getFilterWords().size());

        ad.win(12.5);
        assertEquals(210101, lastCode());
        // The price given to win travels as entry 0 of the recorded request.
        assertEquals(12.5, calls.get(calls.size() - 1).get(0));
        ad.getDownloadStatusController().cancelDownload();
        assertEquals(222102, lastCode());

        DislikeController dislike = (DislikeController) ad.getDislikeDialog((Activity) null);
        assertTrue(dislike.isShow());
        dislike.setDislikeInteractionCallback(null);
        assertEquals(240102, lastCode());
        // The callback reaches the invoker wrapped, so even a null callback arrives as a
        // DislikeCallbackWrapper.
        assertTrue(calls.get(calls.size() - 1).get(0) instanceof DislikeCallbackWrapper);

        AdResponse response = new AdResponse(invoker(263001, 40001, 263002, "no fill"));
        assertEquals(40001, response.getCode());
        assertEquals("no fill", response.getMsg());
    }

    @Test
    public void aNullInvokerFallsBackToTheDefault() {
        // Without an invoker, each getter and call below takes its default path, and destroy
        // returns without throwing.
        NativeAdWrapper ad = new NativeAdWrapper(null);
        assertNull(ad.getTitle());
        assertEquals(0, ad.getImageList().size());
        assertNull(ad.getIcon().getImageUrl());
        ad.destroy();
        assertEquals(0, new AdResponse(null).getCode());
        assertFalse(new DislikeController(null).isShow());
    }
}
