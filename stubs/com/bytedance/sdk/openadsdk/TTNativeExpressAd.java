// Stand-in for the ad network SDK (outside code): only the members the project calls; the ads it serves are plain fakes.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/** An ad the SDK draws itself: the stand-in draws a plain coloured view. */
public class TTNativeExpressAd extends StandInAd {
    private final Context context;
    private final AdSlot slot;
    private volatile ExpressAdInteractionListener listener;
    private volatile TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private View view;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    /** The stand-in's ads offer no app download. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /**
     * Draws the ad at the slot's accepted size (dp). A click on it is an ad click, a long click the
     * user's dislike; it is shown once it is on screen.
     */
    public void render() {
        if (view == null) {
            View drawn = new View(context);
            drawn.setBackgroundColor(Color.rgb(255, 152, 0));
            drawn.setOnClickListener(v -> {
                ExpressAdInteractionListener l = listener;
                if (l != null) l.onAdClicked(v, 0);
            });
            drawn.setOnLongClickListener(v -> {
                TTAdDislike.DislikeInteractionCallback c = dislikeCallback;
                if (c != null) c.onSelected(0, "dislike", false);
                return c != null;
            });
            whenShown(drawn, () -> {
                ExpressAdInteractionListener l = listener;
                if (l != null) l.onAdShow(drawn, 0);
            });
            view = drawn;
        }
        ExpressAdInteractionListener l = listener;
        if (l != null) {
            l.onRenderSuccess(view, slot.expressWidthDp, slot.expressHeightDp);
        }
    }

    public View getExpressAdView() {
        return view;
    }

    public void destroy() {
        listener = null;
        dislikeCallback = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
