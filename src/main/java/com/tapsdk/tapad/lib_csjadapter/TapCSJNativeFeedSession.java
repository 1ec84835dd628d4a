/*
 * Adapts one native feed ad to the adapter layer's feed session. Binding installs a provider
 * container and a logo overlay, registers click, creative, show and video listeners, and attaches
 * the shared download listener; all of these forward to the current event sink. Getters expose
 * title, images, icon, app size, score and compliance data directly from the ad. A destroyed flag
 * guards teardown and bidding: destroy releases the ad once, after which the price is 0, win and
 * loss reports are skipped and the session is invalid.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.f_2;
import com.bytedance.sdk.openadsdk.g0_2;
import com.bytedance.sdk.openadsdk.j0_2;
import com.bytedance.sdk.openadsdk.l0_2;
import com.bytedance.sdk.openadsdk.z_2;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterAppComplianceInfo;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeImage;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class is the main body for CSJ feed session, which also works as the output for adapter
 * layer.
 */
public final class TapCSJNativeFeedSession implements AdapterNativeFeedSession {
    private final g0_2 feedAd;
    /**
     * Starts as NONE so callbacks that arrive before setEventSink are absorbed. Listeners read
     * this field when an event fires, so replacing the sink redirects later events.
     */
    private AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;
    /**
     * Set only by destroy. compareAndSet makes the ad's own destroy run on the first call only,
     * even if destroy is called repeatedly.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    public TapCSJNativeFeedSession(g0_2 feedAd) {
        this.feedAd = feedAd;
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        this.eventSink = eventSink != null ? eventSink : AdapterAdEventSink.NONE;
    }

    @Override
    public void bind(final Activity activity, final AdapterNativeFeedBinding binding) {
        final FrameLayout container = binding.getContainer();
        List<View> clicks = binding.getClickViews();
        List<View> creatives = binding.getCreativeViews();

        FrameLayout providerContainer = new FrameLayout(activity);
        binding.installProviderContainer(providerContainer);

        feedAd.setActivityForDownloadApp(activity);
        // MATCH_PARENT makes the logo fill its layer, and FIT_XY stretches it to that size.
        FrameLayout.LayoutParams logoLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ImageView logoImage = new ImageView(activity);
        logoImage.setImageBitmap(feedAd.getAdLogo());
        logoImage.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup logoLayer = new FrameLayout(activity);
        logoLayer.addView(logoImage, logoLP);
        binding.addOverlay(logoLayer);

        // 用于自定义控制哪些区域可点击
        feedAd.registerViewForInteraction(container,
                null, clicks,
                binding.isDoubleWindow() ? creatives : Collections.<View>emptyList(),
                binding.isDoubleWindow() ? Collections.<View>emptyList() : creatives,
                null,
                new l0_2.a_2() {
                    // Clicks on the registered click views report the clicked view, and creative
                    // clicks below report theirs separately. The binding's double-window flag
                    // decides which of the two list slots passed at registration holds the
                    // creative views; the other slot gets an empty list.
                    @Override
                    public void onAdClicked(View view, l0_2 ad) {
                        eventSink.onClick(view);
                    }

                    @Override
                    public void onAdCreativeClick(View view, l0_2 ad) {
                        eventSink.onCreativeClick(view);
                    }

                    @Override
                    public void onAdShow(l0_2 ad) {
                        // Show events pass the binding's container rather than a clicked view.
                        eventSink.onShow(container);
                    }
                });

        // The listener is a field, so it is one instance per session and its once-only flags
        // persist across repeated bind calls.
        feedAd.setDownloadListener(downloadListener);
        feedAd.setVideoAdListener(new g0_2.b_2() {
            // Holds the latest duration reported by progress updates so completion can report it;
            // it stays 0 if no progress update arrived before completion.
            long duration;

            @Override
            public void onVideoAdStartPlay(g0_2 ad) {
                eventSink.onVideoStart();
            }

            @Override
            public void onVideoAdPaused(g0_2 ad) {
                eventSink.onVideoPause();
            }

            @Override
            public void onVideoAdContinuePlay(g0_2 ad) {

            }

            @Override
            public void onProgressUpdate(long current, long duration) {
                this.duration = duration;
            }

            @Override
            public void onVideoAdComplete(g0_2 ad) {
                eventSink.onVideoComplete(duration);
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                // The extra code is forwarded as a decimal string in the message argument.
                eventSink.onVideoFailure(errorCode, String.valueOf(extraCode));
            }

            @Override
            public void onVideoLoad(g0_2 ad) {
                eventSink.onVideoPrepared();
            }
        });
    }

    @Override
    public void destroy() {
        if (destroyed.compareAndSet(false, true)) {
            feedAd.destroy();
        }
    }

    @Override
    public long getPrice() {
        // A destroyed session reports a price of 0 and does not touch the released ad.
        if (destroyed.get()) {
            return 0L;
        }
        return Utils.getCSJPrice(feedAd);
    }

    @Override
    public void sendWin(long price, long secondPrice, String auctionData) {
        if (!destroyed.get()) {
            feedAd.win((double) price);
        }
    }

    @Override
    public void sendLoss(long winnerPrice, String reason, String auctionData) {
        if (!destroyed.get()) {
            feedAd.loss((double) winnerPrice, "102", auctionData);
        }
    }

    @Override
    public Map<String, Object> getMetadata() {
        return AdapterAdMetadata.fromProvider(feedAd.getMediaExtraInfo());
    }

    /**
     * Any interaction type other than 4 maps to 0, so only type 4 yields 1.
     */
    @Override
    public int getInteractionType() {
        // 4: download ad
        return feedAd.getInteractionType() == 4 ? 1 : 0;
    }

    @Override
    public boolean isValid() {
        // Validity depends only on the destroyed flag; unlike the interstitial session, no
        // expiration time is checked.
        return !destroyed.get();
    }

    @Override
    public String getTitle() {
        return feedAd.getTitle();
    }

    @Override
    public String getDescription() {
        return feedAd.getDescription();
    }

    @Override
    public String getIconUrl() {
        j0_2 imageInfo = feedAd.getIcon();
        // A missing icon yields an empty string rather than null.
        return imageInfo == null ? "" : imageInfo.getImageUrl();
    }

    @Override
    public int getImageMode() {
        // Library modes 5 and 15 map to adapter mode 2, and every other mode, known or not, maps
        // to 1.
        int mode = feedAd.getImageMode();
        switch (mode) {
            case 5:
            case 15:
                return 2;
            default:
                return 1;
        }
    }

    @Override
    public View getMediaView() {
        return feedAd.getAdView();
    }

    @Override
    public String getApkSize() {
        // The size is returned as a decimal string with no unit conversion.
        return String.valueOf(feedAd.getAppSize());
    }

    @Override
    public long getApkSizeBytes() {
        return feedAd.getAppSize();
    }

    @Override
    public float getScore() {
        return feedAd.getAppScore();
    }

    @Override
    public AdapterAppComplianceInfo getComplianceInfo() {
        f_2 complianceInfo = feedAd.getComplianceInfo();
        if (complianceInfo == null){
            // Without compliance data the shared EMPTY instance is returned. Otherwise the
            // seven-field info is built with an empty last field.
            return AdapterAppComplianceInfo.EMPTY;
        }

        return new AdapterAppComplianceInfo(
                complianceInfo.getAppName(),
                complianceInfo.getAppVersion(),
                complianceInfo.getDeveloperName(),
                complianceInfo.getPrivacyUrl(),
                complianceInfo.getFunctionDescUrl(),
                complianceInfo.getPermissionUrl(),
                "");
    }

    @Override
    public List<AdapterNativeImage> getImages() {
        List<j0_2> images = feedAd.getImageList();
        // Builds a new list holding each image's URL, width and height in the library's order.
        List<AdapterNativeImage> ret = new ArrayList<>();
        for (j0_2 image : images) {
            ret.add(new AdapterNativeImage(image.getImageUrl(), image.getWidth(), image.getHeight()));
        }
        return ret;
    }

    /**
     * Shared by every bind of this session. Start is reported once per run and re-armed by a pause
     * or failure, while finish and install fire at most once for the session's lifetime.
     */
    final z_2 downloadListener = new z_2() {
        final AtomicBoolean isDownloading = new AtomicBoolean(false);
        final AtomicBoolean hasFinished = new AtomicBoolean(false);
        final AtomicBoolean hasInstalled = new AtomicBoolean(false);

        @Override
        public void onIdle() {
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // Progress is forwarded only once the total is positive, but the start event below
            // does not wait for that, so the first active callback may report a start without any
            // progress.
            if (totalBytes > 0) {
                // The first size argument is the ad's advertised app size and the second is the
                // byte total reported by the download.
                eventSink.onDownloadProgress(feedAd.getAppSize(), totalBytes, currBytes, appName, fileName);
            }
            if (isDownloading.compareAndSet(false, true)) {
                eventSink.onDownloadStart(feedAd.getAppSize(), appName, fileName);
            }

        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            isDownloading.set(false);
            eventSink.onDownloadPause(feedAd.getAppSize(),
                    totalBytes,
                    currBytes,
                    appName,
                    fileName);
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            isDownloading.set(false);
            eventSink.onDownloadFailure(feedAd.getAppSize(),
                    totalBytes,
                    currBytes,
                    appName,
                    fileName,
                    -1,
                    "");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (hasFinished.compareAndSet(false, true)) {
                eventSink.onDownloadComplete(feedAd.getAppSize(),
                        totalBytes,
                        appName,
                        fileName);
            }
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (hasInstalled.compareAndSet(false, true)) {
                eventSink.onInstalled(feedAd.getAppSize(), appName, fileName);
            }
        }
    };
}
