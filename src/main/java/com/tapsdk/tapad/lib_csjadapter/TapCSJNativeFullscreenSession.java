/*
 * Wraps one provider feed ad as a full-screen native session that serves as both the reward and
 * the interstitial session for the host adapter layer. The host calls bind once with a binding.
 * bind registers the click, creative and direct-download views against the host root, moves the
 * provider's video view into the media slot for video creatives, and attaches the download and
 * video listeners. Later view updates re-register against the same stored root. Three listener
 * objects turn provider callbacks into calls on whichever event sink is current. destroy releases
 * the ad at most once, after which the getters fall back to empty or default values and updates
 * return false.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.ComplianceInfo;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterAppComplianceInfo;
import com.tapsdk.tapad.group.adapter.AdapterNativeFullscreenBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeImage;
import com.tapsdk.tapad.group.adapter.AdapterNativeInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeRewardSession;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class TapCSJNativeFullscreenSession implements AdapterNativeRewardSession, AdapterNativeInterstitialSession {

    /**
     * Set once by destroy. bind, isValid and the view updates check it, so a released session
     * cannot be bound or re-registered.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);
    /**
     * Flipped once by bind, so a second bind throws. View updates only proceed while it is true.
     */
    private final AtomicBoolean bound = new AtomicBoolean(false);
    /**
     * Limits onDownloadStart to the first active callback of a run. Finish, failure and pause
     * clear it, so a resumed download reports a fresh start.
     */
    private final AtomicBoolean downloadStarted = new AtomicBoolean(false);
    /**
     * Nulled by destroy. Every method first copies it into a local, so a concurrent destroy cannot
     * null it between the check and the use.
     */
    private TTFeedAd ad;
    /**
     * Volatile so that a sink set on another thread is seen by provider callbacks. NONE replaces
     * null, so callbacks never need a null check.
     */
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;
    /**
     * The host root captured in bind. Updates re-register against it, and onShow reports it.
     */
    private FrameLayout boundRoot;

    TapCSJNativeFullscreenSession(TTFeedAd ad) {
        this.ad = ad;
    }

    /**
     * Skips null images and images whose URL is null or empty, so callers only receive entries
     * with a usable URL.
     */
    private static void addImage(List<AdapterNativeImage> output, TTImage image) {
        if (image != null && !value(image.getImageUrl()).isEmpty()) {
            output.add(new AdapterNativeImage(image.getImageUrl(), image.getWidth(), image.getHeight()));
        }
    }

    // Image modes 5 and 15 are the provider's horizontal and vertical video creatives.
    private static boolean isVideo(TTFeedAd ad) {
        final int imageMode = ad.getImageMode();
        return imageMode == 5 || imageMode == 15;
    }

    @Override
    public void bind(Activity activity, AdapterNativeFullscreenBinding binding) {
        final TTFeedAd target = ad;
        // The null and released checks run before compareAndSet, so a failed precondition does not
        // use up the single allowed bind.
        if (target == null || released.get() || !bound.compareAndSet(false, true)) {
            throw new IllegalStateException("CSJ native full-screen provider is unavailable");
        }
        final FrameLayout root = binding.getHostRoot();
        // Stored before any provider call, so updates and onShow can still find the root if a
        // later step of bind throws.
        boundRoot = root;
        final ViewGroup mediaSlot = binding.getMediaSlot();
        final List<View> clicks = binding.getClickViews();
        final List<View> creatives = binding.getCreativeViews();
        try {
            final Bitmap logo = target.getAdLogo();
            if (logo != null) {
                binding.applyProviderAttributionBitmap(logo);
            }
        } catch (Throwable ignored) {
            // CSJ branding is optional and must not block click or video binding.
        }
        target.setActivityForDownloadApp(activity);
        registerInteractionViews(target, root, clicks, creatives, binding.getDirectDownloadViews());

        if (isVideo(target)) {
            final View provided = target.getAdView();
            // The sink is told before the null check, so it also sees a null view just before bind
            // throws.
            eventSink.onViewAcquired(provided);
            if (provided == null) {
                throw new IllegalStateException("CSJ native full-screen video view is unavailable");
            }
            // An Android view can have only one parent, and addView throws if the view is still
            // attached elsewhere, so it is detached first.
            final ViewParent parent = provided.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(provided);
            }
            // Clears the slot so the provider's video view becomes its only child.
            mediaSlot.removeAllViews();
            mediaSlot.addView(provided, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        target.setDownloadListener(downloadListener);
        // The video listener is attached only for video image modes, matching the branch that
        // placed the video view.
        if (isVideo(target)) {
            target.setVideoAdListener(videoListener);
        }
    }

    @Override
    public FrameLayout createActivityRoot(Activity activity) {
        return new FrameLayout(activity);
    }

    @Override
    public void destroy() {
        // Later calls return at once, so the provider ad is destroyed at most once.
        if (!released.compareAndSet(false, true)) {
            return;
        }
        final TTFeedAd target = ad;
        // Cleared before the provider calls, so getters and isValid already see the released state
        // even if the provider's destroy throws.
        ad = null;
        boundRoot = null;
        if (target != null) {
            // Clear listeners before destroying the provider object.
            try {
                target.setDownloadListener(null);
            } catch (Exception ignored) {
            }
            try {
                target.setVideoAdListener(null);
            } catch (Exception ignored) {
            }
            target.destroy();
        }
    }

    @Override
    public long getApkSizeBytes() {
        final TTFeedAd target = ad;
        // Negative provider sizes are clamped, so an app size of -1 reports 0.
        return target == null ? 0L : Math.max(0L, target.getAppSize());
    }

    @Override
    public AdapterAppComplianceInfo getComplianceInfo() {
        final TTFeedAd target = ad;
        final ComplianceInfo compliance = target == null ? null : target.getComplianceInfo();
        // Copies the provider fields in order and always passes an empty string as the final
        // argument. A missing provider object yields the shared EMPTY instance.
        return compliance == null ? AdapterAppComplianceInfo.EMPTY : new AdapterAppComplianceInfo(
                compliance.getAppName(), compliance.getAppVersion(), compliance.getDeveloperName(),
                compliance.getPrivacyUrl(), compliance.getFunctionDescUrl(), compliance.getPermissionUrl(), "");
    }

    @Override
    public String getDescription() {
        final TTFeedAd target = ad;
        return target == null ? "" : value(target.getDescription());
    }

    @Override
    public String getIconUrl() {
        final TTFeedAd target = ad;
        final TTImage icon = target == null ? null : target.getIcon();
        return icon == null ? "" : value(icon.getImageUrl());
    }

    @Override
    public int getImageMode() {
        final TTFeedAd target = ad;
        // Reports 2 for the provider's video modes and 1 for everything else, including after
        // destroy.
        return target != null && isVideo(target) ? 2 : 1;
    }

    @Override
    public List<AdapterNativeImage> getImages() {
        final TTFeedAd target = ad;
        if (target == null) {
            return Collections.emptyList();
        }
        final List<AdapterNativeImage> output = new ArrayList<>();
        // A video creative exposes only its cover image. Other creatives expose each listed image
        // that has a usable URL. A null image list yields an empty result.
        if (isVideo(target)) {
            addImage(output, target.getVideoCoverImage());
        } else if (target.getImageList() != null) {
            for (TTImage image : target.getImageList()) {
                addImage(output, image);
            }
        }
        return output;
    }

    @Override
    public int getInteractionType() {
        // Every interaction type other than the provider's download type, and a destroyed ad, maps
        // to 0.
        final TTFeedAd target = ad;
        // Provider interaction type 4 is an app download.
        return target != null && target.getInteractionType() == 4 ? 1 : 0;
    }

    @Override
    public Map<String, Object> getMetadata() {
        final TTFeedAd target = ad;
        // Metadata is derived from the provider's media extra info. A destroyed session returns an
        // immutable empty map.
        return target == null ? Collections.emptyMap() : AdapterAdMetadata.fromProvider(target.getMediaExtraInfo());
    }

    @Override
    public long getPrice() {
        final TTFeedAd target = ad;
        // Price extraction is delegated to Utils. A destroyed session reports 0.
        return target == null ? 0L : Utils.getCSJPrice(target);
    }

    @Override
    public String getTitle() {
        final TTFeedAd target = ad;
        return target == null ? "" : value(target.getTitle());
    }

    @Override
    public boolean isValid() {
        return !released.get() && ad != null;
    }

    @Override
    public void sendLoss(long lossPriceFen, String reason, String winnerDomain) {
        final TTFeedAd target = ad;
        if (target != null) {
            // The fen amount is passed as a double together with the winner domain. The provider
            // receives a fixed code string in place of the caller's reason argument.
            target.loss((double) lossPriceFen, "102", winnerDomain);
        }
    }

    @Override
    public void sendWin(long priceFen, long expectedLowerPriceFen, String dspName) {
        final TTFeedAd target = ad;
        if (target != null) {
            // Only the winning price is forwarded, converted to a double. The other arguments are
            // not passed to the provider.
            target.win((double) priceFen);
        }
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        this.eventSink = eventSink == null ? AdapterAdEventSink.NONE : eventSink;
    }

    @Override
    public boolean supportsVideoMuteControl() {
        return false;
    }

    @Override
    public boolean updateFullscreenCreativeViews(List<View> creativeViews) {
        // A creative-only update passes empty click and direct-download lists to the full update.
        return updateFullscreenInteractionViews(Collections.emptyList(), creativeViews, Collections.emptyList());
    }

    @Override
    public boolean updateFullscreenInteractionViews(
            List<View> clickViews, List<View> creativeViews, List<View> directDownloadViews) {
        final TTFeedAd target = ad;
        final FrameLayout root = boundRoot;
        // Returns false rather than throwing when the session is unbound or destroyed, so hosts
        // can call it at any point in the lifecycle.
        if (target == null || root == null || released.get() || !bound.get()) {
            return false;
        }
        registerInteractionViews(target, root, clickViews, creativeViews, directDownloadViews);
        return true;
    }

    private void registerInteractionViews(
            TTFeedAd target, FrameLayout root, List<View> clicks, List<View> creatives, List<View> directDownloads) {
        // Each list is copied so that later changes to the caller's lists do not reach the
        // provider, and null lists become empty lists.
        target.registerViewForInteraction(root, null,
                clicks == null ? Collections.emptyList() : new ArrayList<>(clicks),
                creatives == null ? Collections.emptyList() : new ArrayList<>(creatives),
                directDownloads == null ? Collections.emptyList() : new ArrayList<>(directDownloads),
                null, interactionListener);
    }

    private static String value(String value) {
        return value == null ? "" : value;
    }

    /**
     * Each callback reads eventSink when it fires, so a sink set after bind still receives the
     * events.
     */
    private final TTNativeAd.AdInteractionListener interactionListener = new TTNativeAd.AdInteractionListener() {
        @Override
        public void onAdCreativeClick(View view, TTNativeAd ignored) {
            eventSink.onCreativeClick(view);
        }

        @Override
        public void onAdShow(TTNativeAd ignored) {
            // onShow reports the host root rather than the provider view. If destroy ran first,
            // the root is null.
            final FrameLayout root = boundRoot;
            eventSink.onShow(root);
        }

        @Override
        public void onAdClicked(View view, TTNativeAd ignored) {
            eventSink.onClick(view);
        }
    };

    private final TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
        @Override
        public void onDownloadActive(
                long totalBytes, long currentBytes, String fileName, String appName) {
            // For example, three active callbacks in a row produce one start event and three
            // progress events. After a pause, the next active callback emits a start again.
            if (downloadStarted.compareAndSet(false, true)) {
                eventSink.onDownloadStart(getApkSizeBytes(), appName, fileName);
            }
            eventSink.onDownloadProgress(
                    getApkSizeBytes(), totalBytes, currentBytes, appName, fileName);
        }

        @Override
        public void onIdle() {
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            downloadStarted.set(false);
            // Reports the ad's declared APK size alongside the provider's total byte count for the
            // finished file.
            eventSink.onDownloadComplete(getApkSizeBytes(), totalBytes, appName, fileName);
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            eventSink.onInstalled(getApkSizeBytes(), appName, fileName);
        }

        @Override
        public void onDownloadFailed(
                long totalBytes, long currentBytes, String fileName, String appName) {
            downloadStarted.set(false);
            // The provider supplies no error code here, so the failure is reported with the fixed
            // code -1 and an empty message.
            eventSink.onDownloadFailure(
                    getApkSizeBytes(), totalBytes, currentBytes, appName, fileName, -1, "");
        }

        @Override
        public void onDownloadPaused(
                long totalBytes, long currentBytes, String fileName, String appName) {
            downloadStarted.set(false);
            eventSink.onDownloadPause(
                    getApkSizeBytes(), totalBytes, currentBytes, appName, fileName);
        }
    };

    private final TTFeedAd.VideoAdListener videoListener = new TTFeedAd.VideoAdListener() {
        // Holds the last totalMs from a progress update, clamped at 0, and is reported on
        // completion. It stays 0 if no progress update arrived.
        private long durationMs;

        @Override
        public void onVideoLoad(TTFeedAd ignored) {
            eventSink.onVideoPrepared();
        }

        @Override
        public void onVideoError(int errorCode, int extra) {
            // The provider's extra value is converted to a string and passed as the failure
            // message.
            eventSink.onVideoFailure(errorCode, String.valueOf(extra));
        }

        @Override
        public void onVideoAdStartPlay(TTFeedAd ignored) {
            eventSink.onVideoStart();
        }

        @Override
        public void onVideoAdPaused(TTFeedAd ignored) {
            eventSink.onVideoPause();
        }

        @Override
        public void onVideoAdContinuePlay(TTFeedAd ignored) {
            eventSink.onVideoResume();
        }

        @Override
        public void onProgressUpdate(long currentMs, long totalMs) {
            durationMs = Math.max(0L, totalMs);
        }

        @Override
        public void onVideoAdComplete(TTFeedAd ignored) {
            eventSink.onVideoComplete(durationMs);
        }
    };
}
