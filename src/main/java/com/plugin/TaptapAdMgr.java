/*
 * Runs one rewarded video at a time on the main looper. showAd opens a request, loadWhenReady
 * waits for ads initialisation and loads, showLoaded shows the ad and collects close and reward
 * events, and finish sends one result with the last accepted price to script via onVideoCb. Each
 * request takes a new requestId, and every deferred step checks active(id), so events from a stale
 * or finished request are dropped. Timeouts bound the load, the show and the wait for reward
 * verification after close. init and destroy bind the manager to one activity, and destroy ends a
 * running request with result 0.
 */
package com.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cocos.game.GameApplication;
import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;

import java.util.Map;

import org.json.JSONObject;

public class TaptapAdMgr {
    private static final TaptapAdMgr INSTANCE = new TaptapAdMgr();
    private static final String TAG = "TapADN";
    private static final long AD_SPACE_ID = 1066087L;
    private static final long LOAD_TIMEOUT_MS = 30000L;
    private static final long RETRY_DELAY_MS = 250L;
    /**
     * The load timeout reports 3. This 10 s value bounds two waits: the wait for onAdShow, which
     * reports 4 if it expires, and the wait for verification after close, which reports 1.
     */
    private static final long REWARD_TIMEOUT_MS = 10000L;
    private static final int EXTRA_CHUNK_LENGTH = 1000;
    /**
     * SDK callbacks repost to this handler before they read or change the fields below, so request
     * state is handled on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private Activity activity;
    private DirichletAdNative adNative;
    private DirichletRewardVideoAd ad;
    private double price;
    /**
     * Incremented by each showAd and each destroy, so callbacks that still hold an older id fail
     * active().
     */
    private int requestId;
    /**
     * True from showAd until finish. A showAd call made while it is set is ignored, with no
     * callback.
     */
    private boolean busy;
    private boolean verified;
    /**
     * Close and reward verification may arrive in either order. These flags let whichever arrives
     * second finish the request with 2 if verified, else 1.
     */
    private boolean verificationReceived;
    private boolean closed;
    private boolean showing;
    /**
     * At most one timeout is pending at a time. Arming a new one removes the previous one from the
     * handler.
     */
    private Runnable timeout;

    public static TaptapAdMgr GetInstance() {
        return INSTANCE;
    }

    private boolean active(int id) {
        return busy && id == requestId;
    }

    private void armTimeout(int id, long ms, int result) {
        // Only the most recently armed deadline can end the request.
        cancelTimeout();
        timeout = () -> finish(id, result);
        main.postDelayed(timeout, ms);
    }

    private void cancelTimeout() {
        if (timeout != null) main.removeCallbacks(timeout);
        timeout = null;
    }

    /**
     * For a given request, only the first call acts; later calls fail active() because busy is
     * already false. So timeouts and SDK callbacks racing to end a request produce a single
     * onVideoCb, for example onVideoCb("2",0.0) when no price was read.
     */
    private void finish(int id, int result) {
        if (!active(id)) return;
        busy = false;
        cancelTimeout();
        DirichletRewardVideoAd old = ad;
        ad = null;
        if (old != null) {
            try {
                old.destroy();
            } catch (Exception e) {
                Log.w(TAG, "释放广告失败", e);
            }
        }
        Log.i(TAG, "[AdPrice] javaToJs request=" + id + " result=" + result + " price=" + price);
        NativeBridge.callBackToJs("window.SdkUtil && window.SdkUtil.onVideoCb(\"" + result + "\"," + price + ")");
    }

    /**
     * While initializeAds returns false, this retries every 250 ms. The only bound is the 30 s
     * load timeout armed in showAd, after which active() stops the retries.
     */
    private void loadWhenReady(int id, String extra) {
        if (!active(id)) return;
        Activity current = activity;
        if (current == null || current.isFinishing() || current.isDestroyed()) {
            finish(id, 0);
            return;
        }
        try {
            if (adNative == null) {
                if (!((GameApplication) current.getApplication()).initializeAds()) {
                    main.postDelayed(() -> loadWhenReady(id, extra), RETRY_DELAY_MS);
                    return;
                }
                adNative = DirichletAdManager.get().createAdNative(current);
            }
            DirichletAdRequest request = new DirichletAdRequest.Builder()
                    .withSpaceId(AD_SPACE_ID)
                    .withRewardName("游戏奖励")
                    .withRewardAmount(1)
                    .withExtra1(extra == null ? "" : extra)
                    .build();
            // Both listener methods repost to main before touching any state. A load error, or an
            // exception thrown while building or sending the request, reports 3.
            adNative.loadRewardVideoAd(request, new DirichletAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String msg) {
                    main.post(() -> {
                        Log.w(TAG, "加载失败: " + code + " " + msg);
                        finish(id, 3);
                    });
                }

                @Override
                public void onRewardVideoAdLoad(DirichletRewardVideoAd loaded) {
                    main.post(() -> showLoaded(id, loaded));
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "请求广告失败", e);
            finish(id, 3);
        }
    }

    private void showLoaded(int id, DirichletRewardVideoAd loaded) {
        if (!active(id)) {
            // A late ad for a stale request is destroyed unless it is the current ad, so the live
            // ad is never torn down here.
            if (loaded != null && loaded != ad) loaded.destroy();
            return;
        }
        // A second load callback for a request that is already showing is ignored.
        if (showing) return;
        // The ad is stored before the validity check, so finish destroys it even when it is
        // rejected with 4.
        ad = loaded;
        if (loaded == null || !loaded.isValid() || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            finish(id, 4);
            return;
        }
        showing = true;
        updatePrice(loaded, "loaded");
        loaded.setRewardAdInteractionListener(new DirichletRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                main.post(() -> {
                    if (!active(id)) return;
                    updatePrice(loaded, "show");
                    // Once the ad is shown, the show timeout is cancelled, and the request has no
                    // deadline until it is closed.
                    cancelTimeout();
                });
            }

            @Override
            public void onAdClose() {
                main.post(() -> {
                    if (!active(id)) return;
                    updatePrice(loaded, "close");
                    closed = true;
                    if (verificationReceived) {
                        finish(id, verified ? 2 : 1);
                    } else {
                        // The ad closed before any verification arrived, so this waits up to 10 s
                        // for onRewardVerify, then reports 1.
                        armTimeout(id, REWARD_TIMEOUT_MS, 1);
                    }
                });
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                main.post(() -> {
                    if (!active(id)) return;
                    updatePrice(loaded, "reward");
                    verificationReceived = true;
                    verified = rewardVerify;
                    // If close already came, this is the second event and finishes the request.
                    // Otherwise close will finish it using these stored values.
                    if (closed) finish(id, verified ? 2 : 1);
                });
            }

            @Override
            public void onAdClick() {
            }
        });
        // Armed before showing, so the request ends with 4 if onAdShow has not arrived within 10
        // s.
        armTimeout(id, REWARD_TIMEOUT_MS, 4);
        try {
            loaded.showRewardVideoAd(activity);
        } catch (Exception e) {
            Log.e(TAG, "展示广告失败", e);
            finish(id, 4);
        }
    }

    /**
     * Reads "price" from the SDK's extra map at each stage and accepts only finite, non-negative
     * parses. For example, "1.5" replaces the price, while "-1" or "NaN" are rejected and
     * non-numeric text throws and is logged, both leaving the previous value in place.
     */
    private void updatePrice(DirichletRewardVideoAd current, String stage) {
        if (current == null) return;
        try {
            Map<String, Object> extra = current.getDirichletExtraInfo();
            logExtraInfo(extra, stage);
            Object value = extra == null ? null : extra.get("price");
            Log.i(TAG, "[AdPrice] sdk request=" + requestId + " stage=" + stage
                    + " extraNull=" + (extra == null)
                    + " hasPrice=" + (extra != null && extra.containsKey("price"))
                    + " raw=" + value
                    + " rawType=" + (value == null ? "null" : value.getClass().getSimpleName())
                    + " previous=" + price);
            if (value == null) return;
            double parsed = Double.parseDouble(value.toString());
            if (!Double.isNaN(parsed) && !Double.isInfinite(parsed) && parsed >= 0) {
                price = parsed;
                Log.i(TAG, "[AdPrice] accepted request=" + requestId + " price=" + price);
            }
        } catch (Exception e) {
            Log.w(TAG, "[AdPrice] 读取广告扩展价格失败 request=" + requestId + " stage=" + stage, e);
        }
    }

    private void logExtraInfo(Map<String, Object> extra, String stage) {
        try {
            String json = extra == null ? "null" : new JSONObject(extra).toString();
            // Ceiling division of the length by the chunk size. For example, a 2500-char JSON logs
            // 3 parts, 0-1000, 1000-2000 and 2000-2500; an empty string still logs one part.
            int chunks = Math.max(1, (json.length() + EXTRA_CHUNK_LENGTH - 1) / EXTRA_CHUNK_LENGTH);
            for (int i = 0; i < chunks; i++) {
                int start = i * EXTRA_CHUNK_LENGTH;
                int end = Math.min(json.length(), start + EXTRA_CHUNK_LENGTH);
                Log.i(TAG, "[AdPrice] extra request=" + requestId
                        + " stage=" + stage
                        + " part=" + (i + 1) + "/" + chunks
                        + " json=" + json.substring(start, end));
            }
        } catch (Exception e) {
            Log.w(TAG, "[AdPrice] 扩展信息序列化失败 stage=" + stage, e);
        }
    }

    /**
     * Returns early when already bound to the same activity with an ad native. Otherwise it
     * releases the old binding and creates the ad native now if ads initialisation is ready, or
     * leaves it null for loadWhenReady to create later.
     */
    public void init(Activity activity) {
        if (this.activity == activity && adNative != null) {
            return;
        }
        destroy(this.activity);
        this.activity = activity;
        if (((GameApplication) activity.getApplication()).initializeAds()) {
            adNative = DirichletAdManager.get().createAdNative(activity);
        }
    }

    public void destroy(Activity activity) {
        // This acts only for the bound activity. A running request is finished with 0 before
        // requestId is bumped, because finish has to match the current id.
        if (this.activity != activity) return;
        if (busy) finish(requestId, 0);
        requestId++;
        cancelTimeout();
        adNative = null;
        this.activity = null;
    }

    public void showAd(String uuid) {
        // Per-request state is reset before the activity check, so even an immediate finish(id, 0)
        // reports a price of 0.0 rather than the previous request's price.
        if (busy) return;
        busy = true;
        int id = ++requestId;
        showing = false;
        closed = false;
        verificationReceived = false;
        verified = false;
        price = 0.0;
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            finish(id, 0);
            return;
        }
        armTimeout(id, LOAD_TIMEOUT_MS, 3);
        loadWhenReady(id, uuid);
    }
}
