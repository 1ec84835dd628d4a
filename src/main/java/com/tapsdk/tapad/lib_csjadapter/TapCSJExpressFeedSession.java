/*
 * Adapts one loaded template feed ad to AdapterExpressFeedSession. Interaction, dislike and
 * download listeners are attached in the constructor and forward events to an event sink that
 * upstream sets later, so events that arrive before then are dropped. render starts SDK rendering,
 * and its outcome comes back through the interaction listener. destroy releases the ad once and
 * marks the session invalid. Unlike the banner session, this class neither resizes nor attaches
 * the view itself.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedRenderOptions;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 穿山甲模板信息流针对 {@link AdapterExpressFeedSession} 的桥接实现。
 */
final class TapCSJExpressFeedSession implements AdapterExpressFeedSession {
    private final TTNativeExpressAd ad;
    /**
     * Set once by destroy, and isValid reports its negation.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Volatile because setEventSink and the SDK callbacks may run on different threads. Callbacks
     * read it into a local before use.
     */
    private volatile AdapterAdEventSink eventSink;

    TapCSJExpressFeedSession(TTNativeExpressAd ad, Context context) {
        this.ad = ad;
        bindInteractionEvents();
        bindDislike(context);
        bindDownloadEvents();
    }

    /**
     * 绑定 Dislike 回调，处理用户选择关闭时的扩展逻辑。
     */
    private void bindDislike(Context context) {
        // A dislike callback needs an Activity, so for any other context no dislike entry is
        // bound.
        if (!(context instanceof Activity)) {
            return;
        }
        // A RuntimeException from setDislikeCallback is ignored so that construction still
        // completes.
        try {
            ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    // On a dislike choice the ad view is detached from its parent before onClose.
                    // The slot therefore disappears even when no sink is set.
                    View adView = ad.getExpressAdView();
                    if (adView != null && adView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    AdapterAdEventSink sink = eventSink;
                    if (sink != null) {
                        sink.onClose();
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        } catch (RuntimeException ignored) {
        }
    }

    private void bindDownloadEvents() {
        ad.setDownloadListener(new TTAppDownloadListener() {
            // These flags belong to this listener. The start flag is reset by pause and failure so
            // that a resumed download reports start again, while completion and install are each
            // reported at most once.
            private final AtomicBoolean downloadStartNotified = new AtomicBoolean(false);
            private final AtomicBoolean downloadCompletedNotified = new AtomicBoolean(false);
            private final AtomicBoolean installedNotified = new AtomicBoolean(false);

            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                AdapterAdEventSink sink = eventSink;
                // Returning before compareAndSet keeps the start flag unset while there is no
                // sink, so the first active event after a sink arrives is still reported.
                if (sink == null) {
                    return;
                }
                if (downloadStartNotified.compareAndSet(false, true)) {
                    sink.onDownloadStart(totalBytes, appName, fileName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                // The flag is cleared before the sink check, so a pause seen without a sink still
                // re-arms the start report.
                downloadStartNotified.set(false);
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onDownloadPause(totalBytes, totalBytes, currBytes, appName, fileName);
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                downloadStartNotified.set(false);
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onDownloadFailure(totalBytes, totalBytes, currBytes, appName, fileName, -1, "");
                }
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                AdapterAdEventSink sink = eventSink;
                if (sink != null && downloadCompletedNotified.compareAndSet(false, true)) {
                    sink.onDownloadComplete(totalBytes, totalBytes, appName, fileName);
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                AdapterAdEventSink sink = eventSink;
                if (sink != null && installedNotified.compareAndSet(false, true)) {
                    sink.onInstalled(0L, appName, fileName);
                }
            }
        });
    }

    /**
     * 绑定交互事件回调，将穿山甲的回调统一转发给上游。
     */
    private void bindInteractionEvents() {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onClick(view);
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onShow(view);
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onRenderFailure(view, code, msg);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // There is no resizing here, so the rendered view goes to the sink as the SDK
                // produced it.
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onRenderSuccess(view, width, height);
                }
            }
        });
    }

    @Override
    public boolean isValid() {
        return !destroyed.get();
    }

    @Override
    public void render(AdapterExpressFeedRenderOptions options) {
        // No result is returned here. Success or failure arrives through onRenderSuccess or
        // onRenderFail, which bindInteractionEvents sets up.
        ad.render();
    }

    @Override
    public long getPrice() {
        return Utils.getCSJPrice(ad);
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public void destroy() {
        // compareAndSet makes destroy idempotent: only the first call releases the ad, and later
        // calls do nothing.
        if (destroyed.compareAndSet(false, true)) {
            ad.destroy();
        }
    }

    @Override
    public void sendLoss(long ecpm, String lossReason, String winUrl) {
        // Reports the loss with the price as a double, a fixed reason string and the winner URL.
        ad.loss((double) ecpm, "102", winUrl);
    }

    @Override
    public void sendWin(long ecpm, long secEcpm, String token) {
        // Only the winning price is forwarded, converted to double.
        ad.win((double) ecpm);
    }

    @Override
    public Map<String, Object> getMetadata() {
        return AdapterAdMetadata.fromProvider(ad.getMediaExtraInfo());
    }

}
