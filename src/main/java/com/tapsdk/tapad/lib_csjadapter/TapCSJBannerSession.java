/*
 * Adapts one loaded banner express ad to AdapterBannerSession. The constructor attaches
 * interaction, dislike and download listeners to the ad right away, while the upstream event sink
 * arrives later through setEventSink, so callbacks fired while no sink is set are dropped. getView
 * triggers the SDK render once and sizes the ad view to the slot's pixel size. show places that
 * view inside the activity's content frame at the top or bottom. Bidding results and metadata are
 * passed through to the ad object.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 封装穿山甲 Banner 原生对象，统一处理渲染及事件回调。
 */
final class TapCSJBannerSession implements AdapterBannerSession {
    private final TTNativeExpressAd ad;
    private final int bannerWidthPx;
    private final int bannerHeightPx;
    /**
     * Guards render() so that repeated getView or show calls start rendering only once per
     * session.
     */
    private final AtomicBoolean renderRequested = new AtomicBoolean(false);
    /**
     * Written by setEventSink and read by SDK callbacks that may run on another thread. Each
     * callback copies it to a local once, so the null check and the call use the same sink.
     */
    private volatile AdapterAdEventSink eventSink;

    TapCSJBannerSession(TTNativeExpressAd ad, Context context, int bannerWidthPx, int bannerHeightPx) {
        this.ad = ad;
        this.bannerWidthPx = bannerWidthPx;
        this.bannerHeightPx = bannerHeightPx;
        // Listeners are bound during construction, before any sink exists, so every event path
        // below must tolerate a null sink.
        bindInteractionEvents();
        bindDislike(context);
        bindDownloadEvents();
    }

    /**
     * 应用布局参数，确保 Banner 视图尺寸按广告位要求展示。
     */
    private void applyBannerLayout(View view) {
        if (view == null) {
            return;
        }
        // Copying FrameLayout params keeps any existing gravity and margins, while copying plain
        // ViewGroup params keeps only width and height. Either way width and height are then
        // overwritten with the slot pixel size, so a 1080 by 168 slot always yields a 1080 by 168
        // px view whatever the view carried before.
        ViewGroup.LayoutParams current = view.getLayoutParams();
        FrameLayout.LayoutParams params;
        if (current instanceof FrameLayout.LayoutParams) {
            params = new FrameLayout.LayoutParams((FrameLayout.LayoutParams) current);
        } else if (current != null) {
            params = new FrameLayout.LayoutParams(current);
        } else {
            params = new FrameLayout.LayoutParams(bannerWidthPx, bannerHeightPx);
        }
        params.width = bannerWidthPx;
        params.height = bannerHeightPx;
        view.setLayoutParams(params);
    }

    /**
     * 绑定 Banner 的 Dislike 入口，当用户选择关闭后通知上游关闭 Banner。
     */
    private void bindDislike(Context context) {
        // setDislikeCallback needs an Activity. With any other Context the dislike entry stays
        // unbound and no close event can come from it.
        if (!(context instanceof Activity)) {
            return;
        }
        // A RuntimeException from the SDK here is swallowed so that a failed dislike setup does
        // not abort building the session.
        try {
            ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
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

    /**
     * 绑定 Banner 下载事件。
     */
    private void bindDownloadEvents() {
        ad.setDownloadListener(new TTAppDownloadListener() {
            // These flags belong to this listener and so to this session. The start flag is
            // cleared on pause and on failure so that a resumed download reports a new start,
            // while completion and install are each reported at most once.
            private final AtomicBoolean downloadStartNotified = new AtomicBoolean(false);
            private final AtomicBoolean downloadCompletedNotified = new AtomicBoolean(false);
            private final AtomicBoolean installedNotified = new AtomicBoolean(false);

            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                AdapterAdEventSink sink = eventSink;
                if (sink == null) {
                    return;
                }
                // Example: active, active, paused, active emits start, pause, start. Returning
                // before the compareAndSet when there is no sink leaves the flag unset, so the
                // first active event seen with a sink still reports start.
                if (downloadStartNotified.compareAndSet(false, true)) {
                    sink.onDownloadStart(totalBytes, appName, fileName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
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
                // The sink check comes before compareAndSet, so a finish seen while no sink is set
                // does not use up the one-time report.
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
     * 绑定 Banner 交互事件，将穿山甲的回调统一转发给上游。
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
                // Reapplies the slot size to the rendered view before the sink hears of success,
                // so upstream receives a view that already carries the slot layout params.
                applyBannerLayout(view);
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onRenderSuccess(view, width, height);
                }
            }
        });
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
    public View getView() {
        // Only the first call renders. The view is fetched and resized on every call and may be
        // null, which show checks for.
        if (renderRequested.compareAndSet(false, true)) {
            ad.render();
        }
        View adView = ad.getExpressAdView();
        applyBannerLayout(adView);
        return adView;
    }

    @Override
    public boolean show(Activity activity, int verticalAlignment, int verticalPadding) {
        // show returns false without attaching anything when the activity, the ad view or a
        // FrameLayout content container is missing.
        if (activity == null) {
            return false;
        }
        View adView = getView();
        if (adView == null) {
            return false;
        }
        // The banner is attached to the window's content container, which must be a FrameLayout
        // for the gravity and margin params below to take effect.
        View decorContent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (!(decorContent instanceof FrameLayout)) {
            return false;
        }
        // Detaches the view from any earlier parent first. Android throws IllegalStateException
        // when adding a view that already has a parent, so repeated show calls depend on this
        // step.
        ViewParent parent = adView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
        }
        // These params are built fresh from the slot pixel size and do not reuse the ones set by
        // applyBannerLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerWidthPx, bannerHeightPx);
        int gravity;
        // Alignment 0 pins the banner to the top, with verticalPadding as the top margin, and any
        // other value pins it to the bottom. For example, alignment 1 with padding 48 gives
        // BOTTOM|CENTER_HORIZONTAL and a 48 px bottom margin.
        if (verticalAlignment == 0) {
            params.setMargins(0, verticalPadding, 0, 0);
            gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else {
            params.setMargins(0, 0, 0, verticalPadding);
            gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        params.gravity = gravity;
        ((FrameLayout) decorContent).addView(adView, params);
        return true;
    }

    @Override
    public void destroy() {
        ad.destroy();
    }

    @Override
    public void sendLoss(long ecpm, String lossReason, String winUrl) {
        // Reports the loss with the price converted to double, a fixed reason string and the
        // winner URL.
        ad.loss((double) ecpm, "102", winUrl);
    }

    @Override
    public void sendWin(long ecpm, long secEcpm, String token) {
        // Only the winning price is forwarded, converted to double.
        ad.win((double) ecpm);
    }

    @Override
    public Map<String, Object> getMetadata() {
        // Metadata is built from the ad's media extra info.
        return AdapterAdMetadata.fromProvider(ad.getMediaExtraInfo());
    }

}
