/*
 * Adapts one CSJ feed ad into a native splash session. The host calls bind once to attach the ad
 * to its container, draw the provider logo if needed and register click and creative views, and it
 * may later register views again through updateSplashInteractionViews. Provider callbacks for
 * clicks, show, download progress and video playback go to whichever event sink was set last.
 * Every forwarding path first checks the shared released flag, so nothing reaches the sink after
 * destroy. Getters read the ad once into a local and return empty or zero values once destroy has
 * cleared it.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.ComplianceInfo;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterAppComplianceInfo;
import com.tapsdk.tapad.group.adapter.AdapterNativeImage;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashSession;
import com.tapsdk.tapad.group.adapter.AdapterViewSupport;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class TapCSJNativeSplashSession implements AdapterNativeSplashSession {

    /**
     * Thirty minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
     */
    private static final long DEFAULT_EXPIRATION_MILLIS = 30 * 60 * 1000L;

    /**
     * Set once by destroy. compareAndSet there makes repeated destroy calls do nothing, and every
     * provider callback and updateSplashInteractionViews read it so they stop forwarding after
     * release.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);
    /**
     * Chooses how registerInteractionViews splits the creative views and extra views between the
     * two provider view lists.
     */
    private final boolean doubleWindow;
    /**
     * Fixed when the session is constructed, not at bind: an instance created at time t reports t
     * + 1,800,000 ms no matter when it is shown.
     */
    private final long expirationTimestamp = System.currentTimeMillis() + DEFAULT_EXPIRATION_MILLIS;

    /**
     * Cleared to null by destroy; bind and every getter treat null as released.
     */
    private TTFeedAd feedAd;
    /**
     * Host container captured by bind. updateSplashInteractionViews needs it to register views
     * again and returns false while it is null.
     */
    private FrameLayout boundContainer;
    /**
     * Remembered so that a second bind does not add another logo while the first one is still
     * attached.
     */
    private View adLogoView;

    /**
     * Volatile so that a sink set on one thread is seen by callbacks running on another.
     * setEventSink maps null to NONE, so callbacks never need a null check.
     */
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    TapCSJNativeSplashSession(TTFeedAd feedAd, boolean doubleWindow) {
        this.feedAd = feedAd;
        this.doubleWindow = doubleWindow;
    }

    private void addCsjAdLogo(Activity activity,
                              FrameLayout container,
                              Bitmap bitmap,
                              FrameLayout.LayoutParams layoutParams) {
        // Skips the work when a logo from an earlier call is still in a view tree, and draws
        // nothing when there is no bitmap.
        if (adLogoView != null && adLogoView.getParent() != null) {
            return;
        }
        if (bitmap == null) {
            return;
        }

        // The image fills a wrapper frame with FIT_CENTER, so the bitmap keeps its aspect ratio
        // inside the 32×14 dp box set below.
        FrameLayout logoRoot = new FrameLayout(activity);
        ImageView logoImage = new ImageView(activity);
        logoImage.setImageBitmap(bitmap);
        logoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoRoot.addView(logoImage, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // Params supplied by the host keep their gravity and margins, but width and height are
        // overwritten on that same object to 32×14 dp. Without params, a new 32×14 dp set with no
        // gravity is used.
        FrameLayout.LayoutParams lp = layoutParams;
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(
                    AdapterViewSupport.dpToPx(activity, 32),
                    AdapterViewSupport.dpToPx(activity, 14));
        }
        lp.width = AdapterViewSupport.dpToPx(activity, 32);
        lp.height = AdapterViewSupport.dpToPx(activity, 14);

        container.addView(logoRoot, lp);
        adLogoView = logoRoot;
    }

    private void registerInteractionViews(TTFeedAd feedAd,
                                          FrameLayout container,
                                          List<View> clickViews,
                                          List<View> creativeViews,
                                          List<View> extraViews) {
        // With doubleWindow, the creative views go in the provider's creative list and the extra
        // views in the next list. Otherwise the creative list is empty and the creative views move
        // into that next list. Example: doubleWindow false and creative [A] gives an empty
        // creative slot and [A] in the next slot.
        final List<View> csjCreativeViews = doubleWindow
                ? safeViews(creativeViews)
                : Collections.<View>emptyList();
        final List<View> csjClickViews = doubleWindow
                ? safeViews(extraViews)
                : safeViews(creativeViews);

        // The host click views are passed through unchanged in both modes. Each list argument is
        // either a new copy or an empty list from safeViews.
        feedAd.registerViewForInteraction(
                container,
                null,
                safeViews(clickViews),
                csjCreativeViews,
                csjClickViews,
                null,
                new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        // Events that arrive after destroy are dropped here and in the two
                        // handlers below.
                        if (released.get()) {
                            return;
                        }
                        eventSink.onClick(view);
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        if (released.get()) {
                            return;
                        }
                        eventSink.onCreativeClick(view);
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        if (released.get()) {
                            return;
                        }
                        // Reports the host container captured at registration, not a view from the
                        // provider.
                        eventSink.onShow(container);
                    }
                });
    }

    /**
     * Copies non-empty input so that later changes to the caller's list do not reach the provider.
     * Null and empty input both become an immutable empty list.
     */
    private static List<View> safeViews(List<View> views) {
        return views == null || views.isEmpty() ? Collections.<View>emptyList() : new ArrayList<>(views);
    }

    @Override
    public void bind(Activity activity, AdapterNativeSplashBinding binding) {
        // Throws once destroy has cleared the ad, so bind must be called before destroy.
        final TTFeedAd currentAd = feedAd;
        if (currentAd == null) {
            throw new IllegalStateException("csj native ad is null");
        }

        // A new frame is handed to the binding, but the registration below uses the binding's host
        // container instead.
        final FrameLayout rootContainer = new FrameLayout(activity);
        binding.installProviderContainer(rootContainer);

        final FrameLayout container = binding.getHostContainer();
        boundContainer = container;

        final List<View> clickViews = binding.getClickViews();
        final List<View> creativeViews = binding.getCreativeViews();

        Bitmap bitmap = currentAd.getAdLogo();
        // The binding gets the first chance to show the provider's attribution bitmap. The adapter
        // draws its own logo into the host container only when the binding returns false.
        final boolean handled = binding.applyProviderAttributionBitmap(bitmap);
        if (!handled) {
            addCsjAdLogo(activity, container, bitmap, binding.getAdLogoLayoutParams());
        }

        currentAd.setActivityForDownloadApp(activity);
        // bind has no extra views, so with doubleWindow the second provider list stays empty until
        // updateSplashInteractionViews supplies invalidViews.
        registerInteractionViews(currentAd, container, clickViews, creativeViews, Collections.<View>emptyList());

        // These are the field listeners kept for the life of the session; destroy detaches them.
        currentAd.setDownloadListener(downloadListener);
        currentAd.setVideoAdListener(videoAdListener);
    }

    @Override
    public void destroy() {
        // Only the first call goes on; every later call returns at once.
        if (!released.compareAndSet(false, true)) {
            return;
        }

        // Fields are cleared before any provider call, so getters and updateSplashInteractionViews
        // see the released state even if a call below throws.
        final TTFeedAd currentFeedAd = feedAd;
        feedAd = null;
        boundContainer = null;
        adLogoView = null;

        if (currentFeedAd == null) {
            return;
        }
        // Each detach is guarded on its own, so a failure in one still lets the other run and the
        // ad be destroyed.
        try {
            currentFeedAd.setDownloadListener(null);
        } catch (Exception ignored) {
        }
        try {
            currentFeedAd.setVideoAdListener(null);
        } catch (Exception ignored) {
        }
        currentFeedAd.destroy();
    }

    @Override
    public long getApkSizeBytes() {
        // This size is also the first size argument of every download event below; it is 0 after
        // destroy.
        TTFeedAd currentFeedAd = feedAd;
        return currentFeedAd == null ? 0L : currentFeedAd.getAppSize();
    }

    @Override
    public AdapterAppComplianceInfo getComplianceInfo() {
        TTFeedAd currentFeedAd = feedAd;
        // Provider fields map one to one and the last argument is always an empty string. EMPTY is
        // returned when there is no ad or no compliance data.
        ComplianceInfo compliance = currentFeedAd == null ? null : currentFeedAd.getComplianceInfo();
        if (compliance == null) {
            return AdapterAppComplianceInfo.EMPTY;
        }
        return new AdapterAppComplianceInfo(
                compliance.getAppName(),
                compliance.getAppVersion(),
                compliance.getDeveloperName(),
                compliance.getPrivacyUrl(),
                compliance.getFunctionDescUrl(),
                compliance.getPermissionUrl(),
                "");
    }

    @Override
    public String getDescription() {
        TTFeedAd currentFeedAd = feedAd;
        return currentFeedAd == null ? "" : currentFeedAd.getDescription();
    }

    @Override
    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    @Override
    public String getIconUrl() {
        TTFeedAd currentFeedAd = feedAd;
        TTImage icon = currentFeedAd == null ? null : currentFeedAd.getIcon();
        return icon == null ? "" : icon.getImageUrl();
    }

    @Override
    public int getImageMode() {
        // Provider modes 5 and 15 map to 2; every other mode, and a released session, map to 1.
        TTFeedAd currentFeedAd = feedAd;
        if (currentFeedAd == null) {
            return 1;
        }
        int mode = currentFeedAd.getImageMode();
        if (mode == 5 || mode == 15) {
            return 2;
        }
        return 1;
    }

    @Override
    public List<AdapterNativeImage> getImages() {
        TTFeedAd currentFeedAd = feedAd;
        // Null entries in the provider list are skipped, so the result can be shorter than that
        // list: [img, null] gives one image.
        if (currentFeedAd == null || currentFeedAd.getImageList() == null) {
            return Collections.emptyList();
        }
        List<AdapterNativeImage> result = new ArrayList<>();
        for (TTImage image : currentFeedAd.getImageList()) {
            if (image == null) {
                continue;
            }
            result.add(new AdapterNativeImage(
                    image.getImageUrl(),
                    image.getWidth(),
                    image.getHeight()));
        }
        return result;
    }

    @Override
    public int getInteractionType() {
        TTFeedAd currentFeedAd = feedAd;
        // Only provider interaction type 4 maps to 1; any other type, or no ad, maps to 0.
        return currentFeedAd != null && currentFeedAd.getInteractionType() == 4
                ? 1
                : 0;
    }

    @Override
    public View getMediaView(Context context) {
        TTFeedAd currentFeedAd = feedAd;
        // The context argument is not used. The provider's own ad view is returned, or null after
        // destroy.
        return currentFeedAd == null ? null : currentFeedAd.getAdView();
    }

    @Override
    public Map<String, Object> getMetadata() {
        TTFeedAd currentFeedAd = feedAd;
        return currentFeedAd == null
                ? Collections.<String, Object>emptyMap()
                : AdapterAdMetadata.fromProvider(currentFeedAd.getMediaExtraInfo());
    }

    @Override
    public long getPrice() {
        TTFeedAd currentFeedAd = feedAd;
        return currentFeedAd == null ? 0L : Utils.getCSJPrice(currentFeedAd);
    }

    @Override
    public String getTitle() {
        TTFeedAd currentFeedAd = feedAd;
        return currentFeedAd == null ? "" : currentFeedAd.getTitle();
    }

    @Override
    public boolean isValid() {
        // Depends only on whether destroy has run. expirationTimestamp is reported separately and
        // is not checked here.
        return feedAd != null;
    }

    @Override
    public void sendLoss(long bestPrice, String lossReason, String winAdnId) {
        TTFeedAd currentFeedAd = feedAd;
        if (currentFeedAd != null) {
            // Uses the same mapping as the reward session's sendLoss.
            currentFeedAd.loss((double) bestPrice, "102", winAdnId);
        }
    }

    @Override
    public void sendWin(long price, long secondPrice, String winAdnId) {
        TTFeedAd currentFeedAd = feedAd;
        if (currentFeedAd != null) {
            // Only the winning price reaches the provider, widened to double; secondPrice and
            // winAdnId are not sent.
            currentFeedAd.win((double) price);
        }
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        this.eventSink = eventSink == null ? AdapterAdEventSink.NONE : eventSink;
    }

    @Override
    public boolean updateSplashInteractionViews(List<View> clickViews,
                                                List<View> creativeViews,
                                                List<View> invalidViews) {
        TTFeedAd currentFeedAd = feedAd;
        FrameLayout container = boundContainer;
        // Returns false when bind has not run or destroy has. When it returns true, the given
        // views have been registered again, with invalidViews as the extra views.
        if (currentFeedAd == null || container == null || released.get()) {
            return false;
        }
        registerInteractionViews(currentFeedAd, container, clickViews, creativeViews, invalidViews);
        return true;
    }

    /**
     * One instance per session, so its flags track a single download. Every event passes the ad's
     * app size, not a byte count from the callback, as its first size argument.
     */
    private final TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
        private final AtomicBoolean isDownloading = new AtomicBoolean(false);
        private final AtomicBoolean hasFinished = new AtomicBoolean(false);
        private final AtomicBoolean hasInstalled = new AtomicBoolean(false);

        @Override
        public void onIdle() {
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (released.get()) {
                return;
            }
            // Start is reported on the first active tick, and again only after a pause or a
            // failure resets the flag: active, active, paused, active gives two start events.
            if (isDownloading.compareAndSet(false, true)) {
                eventSink.onDownloadStart(getApkSizeBytes(), appName, fileName);
            }
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            if (released.get()) {
                return;
            }
            isDownloading.set(false);
            eventSink.onDownloadFailure(getApkSizeBytes(), totalBytes, currBytes, appName, fileName, -1, "");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (released.get()) {
                return;
            }
            // Completion and install are each reported at most once per session.
            if (hasFinished.compareAndSet(false, true)) {
                eventSink.onDownloadComplete(getApkSizeBytes(), totalBytes, appName, fileName);
            }
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (released.get()) {
                return;
            }
            if (hasInstalled.compareAndSet(false, true)) {
                eventSink.onInstalled(getApkSizeBytes(), appName, fileName);
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            if (released.get()) {
                return;
            }
            isDownloading.set(false);
            eventSink.onDownloadPause(getApkSizeBytes(), totalBytes, currBytes, appName, fileName);
        }
    };

    private final TTFeedAd.VideoAdListener videoAdListener = new TTFeedAd.VideoAdListener() {
        // The last total seen by onProgressUpdate, passed to onVideoComplete. It stays 0 if no
        // progress update arrived; progress (12000, 15000) followed by completion reports 15000.
        private long duration;

        @Override
        public void onVideoLoad(TTFeedAd ad) {
            if (released.get()) {
                return;
            }
            eventSink.onVideoPrepared();
        }

        @Override
        public void onVideoError(int errorCode, int extraCode) {
            if (released.get()) {
                return;
            }
            // The integer extra code becomes the failure message string.
            eventSink.onVideoFailure(errorCode, String.valueOf(extraCode));
        }

        @Override
        public void onVideoAdStartPlay(TTFeedAd ad) {
            if (released.get()) {
                return;
            }
            eventSink.onVideoStart();
        }

        @Override
        public void onVideoAdContinuePlay(TTFeedAd ad) {
            if (released.get()) {
                return;
            }
            eventSink.onVideoResume();
        }

        @Override
        public void onProgressUpdate(long current, long total) {
            if (released.get()) {
                return;
            }
            this.duration = total;
        }

        @Override
        public void onVideoAdComplete(TTFeedAd ad) {
            if (released.get()) {
                return;
            }
            eventSink.onVideoComplete(duration);
        }

        @Override
        public void onVideoAdPaused(TTFeedAd ad) {
            if (released.get()) {
                return;
            }
            eventSink.onVideoPause();
        }
    };
}
