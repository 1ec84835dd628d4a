// Stand-in for the ad network SDK (outside code): only the members the project calls; the ads it serves are plain fakes.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** What every ad the stand-in serves has: the price set when it was served and a 30-minute life. */
abstract class StandInAd {
    private final double price = TTAdSdk.StandIn.price;
    private final long expiresAt = System.currentTimeMillis() + 30 * 60 * 1000L;

    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> extra = new HashMap<>();
        extra.put("price", price);
        return extra;
    }

    public long getExpirationTimestamp() {
        return expiresAt;
    }

    /** Auction results would go to the ad server; the stand-in has none. */
    public void win(Double price) {
    }

    public void loss(Double price, String code, String winner) {
    }

    /** Runs shown once the view is on screen. */
    static void whenShown(View view, Runnable shown) {
        if (view.isAttachedToWindow()) {
            shown.run();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                shown.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /** A self-rendered ad: clicks on the click views and on the creative views, the show once the container is on screen. */
    static void register(ViewGroup container, List<View> clicks, List<View> creatives, List<View> directDownloads,
                         Consumer<View> onClick, Consumer<View> onCreativeClick, Runnable onShow) {
        for (View view : orEmpty(clicks)) {
            view.setOnClickListener(onClick::accept);
        }
        for (View view : orEmpty(creatives)) {
            view.setOnClickListener(onCreativeClick::accept);
        }
        for (View view : orEmpty(directDownloads)) {
            view.setOnClickListener(onCreativeClick::accept);
        }
        whenShown(container, onShow);
    }

    private static List<View> orEmpty(List<View> views) {
        return views == null ? Collections.emptyList() : views;
    }
}
