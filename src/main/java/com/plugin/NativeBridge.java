/*
 * Mostly static entry points that the game's script side calls into native Android code,
 * forwarding to TapTapSdkMgr, TaptapAdMgr or platform intents and answering by evaluating
 * JavaScript through callBackToJs. The shared state is mMainActivity, which these methods read at
 * call time, plus code and inviteId, which checkTapIsLogin reads. Privacy consent stored in the
 * privacy_sp preferences gates login, the login check, rewarded video and the forced update check.
 * The update check starts only after onTapSdkInitialized has run and consent is present, and it
 * starts at most once unless the launching call throws.
 */
package com.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeBridge {
    /**
     * Read fresh on each call. openRepUrl, joinQQGroup, openSign and getDeviceInfos dereference it
     * without a null check, while login, checkTapIsLogin, checkForceUpdate and cleanAdCache test
     * it first.
     */
    public static Activity mMainActivity = null;
    /**
     * Together with inviteId, this is pushed to script by checkTapIsLogin only when it is non-null
     * and non-empty, and it is sent again on every such call while it stays set.
     */
    public static String code = null;
    public static String inviteId = null;

    /**
     * Once this turns true it is never reset. updateCheckStarted keeps the update check to one
     * successful launch and is cleared only when that launch throws.
     */
    private static boolean tapSdkInitialized = false;
    private static boolean updateCheckStarted = false;
    /**
     * Lets only one cleaning thread run at a time. A call made while a clean is running returns
     * without any callback to script.
     */
    private static final AtomicBoolean cleaningAdCache = new AtomicBoolean(false);

    public static void Debugger() {
        Log.i("TapADN", "TapADN 直连接入，请通过 Logcat 的 TapADN 标签查看广告错误");
    }

    /**
     * Posts the script string to the game thread, so evaluation happens there whichever thread
     * calls this: the UI thread, the cleaner thread or an SDK callback.
     */
    public static void callBackToJs(String sJsString) {
        CocosHelper.runOnGameThread(() -> {
            CocosJavascriptJavaBridge.evalString(sJsString);
        });
    }

    /**
     * The flag must be set before checkForceUpdate runs, or its runnable would return without
     * doing anything. Because checkForceUpdate can run both before and after this, the first run
     * that sees the flag and consent together starts the check.
     */
    public static void onTapSdkInitialized() {
        tapSdkInitialized = true;
        checkForceUpdate();
    }

    public static void checkForceUpdate() {
        // The activity is captured so the posted runnable can tell whether mMainActivity was
        // replaced, or the activity finished, before it ran.
        Activity activity = mMainActivity;
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            if (activity != mMainActivity || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (!isPrivacyAccepted()) {
                return;
            }
            if (!tapSdkInitialized || updateCheckStarted) {
                return;
            }

            // Setting the flag before the call makes a second queued runnable skip the check.
            // Clearing it in the catch lets a later call retry.
            updateCheckStarted = true;
            try {
                TapTapSdkMgr.GetInstance().checkForceUpdate();
                Log.i("TapUpdate", "已发起启动更新检查");
            } catch (Exception e) {
                updateCheckStarted = false;
                Log.e("TapUpdate", "更新检查调用失败", e);
            }
        });
    }

    /**
     * Consent counts only when the stored value is exactly "1". A missing key defaults to "0", and
     * a null activity yields false.
     */
    private static boolean isPrivacyAccepted() {
        Context activity = mMainActivity;
        SharedPreferences sp = activity != null
                ? activity.getSharedPreferences("privacy_sp", Context.MODE_PRIVATE)
                : null;
        return sp != null && "1".equals(sp.getString("privacy", "0"));
    }

    /**
     * Without consent, the script at once gets onVideoCb with "0". Otherwise the ad manager is
     * bound to the current activity on the UI thread, and TaptapAdMgr reports the outcome itself
     * through onVideoCb.
     */
    public static void showVideo(String uuid) {
        if (!isPrivacyAccepted()) {
            callBackToJs("window.SdkUtil && window.SdkUtil.onVideoCb(\"0\")");
            return;
        }

        mMainActivity.runOnUiThread(() -> {
            // Only exceptions thrown synchronously by init or showAd reach this catch and produce
            // "4". Failures that happen later come back through the ad manager's own callback.
            try {
                TaptapAdMgr.GetInstance().init(mMainActivity);
                TaptapAdMgr.GetInstance().showAd(uuid);
            } catch (Exception e) {
                Log.e("TapADN", "广告初始化或展示失败", e);
                callBackToJs("window.SdkUtil && window.SdkUtil.onVideoCb(\"4\")");
            }
        });
    }

    public static void cleanAdCache() {
        // compareAndSet claims the flag atomically. Every path that claims it ends in
        // finishCleanAdCache, which releases it again.
        if (!cleaningAdCache.compareAndSet(false, true)) {
            return;
        }

        Context context = mMainActivity;
        if (context == null) {
            finishCleanAdCache(-1L);
            return;
        }

        try {
            Context appContext = context.getApplicationContext();
            new Thread(() -> {
                // The result stays -1 when clean throws. The finally block makes sure the guard is
                // released and the script notified on both success and failure.
                long sizeBytes = -1L;
                try {
                    sizeBytes = CacheCleanUtils.clean(appContext);
                } catch (Exception e) {
                    Log.e("CleanUtils", "广告缓存清理失败", e);
                } finally {
                    finishCleanAdCache(sizeBytes);
                }
            }, "AdCacheCleaner").start();
        } catch (Exception e) {
            // This covers a failure to create or start the thread. The guard must still be
            // released here, or every later call would return early.
            Log.e("CleanUtils", "无法启动广告缓存清理", e);
            finishCleanAdCache(-1L);
        }
    }

    /**
     * Releases the guard, then sends the byte count, or -1 on failure, to onCleanAdCacheCb. The &&
     * chain in the script skips the call when that handler is not defined.
     */
    private static void finishCleanAdCache(long sizeBytes) {
        cleaningAdCache.set(false);
        callBackToJs("window.SdkUtil && window.SdkUtil.onCleanAdCacheCb && window.SdkUtil.onCleanAdCacheCb(" + sizeBytes + ")");
    }

    public static void showInterstitialAd(String uuid) {

    }

    public static void share(String title, String content, String filePath, String uuid) {

    }

    public static void copyToClipboard(String text) {
        ClipboardHelper.copyText(mMainActivity, text);
    }

    public static void openLeaderboard(String id) {
        TapTapSdkMgr.GetInstance().openLeaderboard(id);
    }

    public static void submitScore(String jsonStr) {
        TapTapSdkMgr.GetInstance().submitScores(jsonStr);
    }

    public static void submitLeaderboardScore(String id, String scoreStr) {
        // A score that is not a whole number in long range, such as "12.5", "abc" or null, never
        // reaches the SDK. Instead the script gets onLeaderboardSubmitResult with the JSON-quoted
        // id, false, -1 and a message.
        try {
            long score = Long.parseLong(scoreStr);
            TapTapSdkMgr.GetInstance().submitLeaderboardScore(id, score);
        } catch (NumberFormatException e) {
            callBackToJs("window.SdkUtil && window.SdkUtil.onLeaderboardSubmitResult && window.SdkUtil.onLeaderboardSubmitResult("
                    + JSONObject.quote(id) + ",false,-1,\"Invalid score\")");
        }
    }

    public static void submitAndOpenLeaderboard(String id, String scoreStr) {
        // Parsing follows the same rule as submitLeaderboardScore, but a bad score is reported
        // through onLeaderboardSubmitFailed(-1).
        try {
            long score = Long.parseLong(scoreStr);
            TapTapSdkMgr.GetInstance().submitAndOpenLeaderboard(id, score);
        } catch (NumberFormatException e) {
            callBackToJs("window.SdkUtil && window.SdkUtil.onLeaderboardSubmitFailed && window.SdkUtil.onLeaderboardSubmitFailed(-1)");
        }
    }

    public static void loadCurrentLeaderboardRank(String id) {
        TapTapSdkMgr.GetInstance().loadCurrentLeaderboardRank(id);
    }

    public static void showAchievements() {
        TapTapSdkMgr.GetInstance().showAchievements();
    }

    public static void incrementAchievement(String id, int tickNum) {
        TapTapSdkMgr.GetInstance().increment(id, tickNum);
    }

    public static void unlockAchievement(String id) {
        TapTapSdkMgr.GetInstance().unlockAchievement(id);
    }

    public static void getTapUserProfile() {
        TapTapSdkMgr.GetInstance().getTapUserProfile();
    }

    public static void showTapUserProfile(String userId) {
    }

    public static void prepare() {
    }

    /**
     * A missing activity and missing consent both answer onLoginCb with "-1". Otherwise the SDK is
     * initialised and then logged in, in that order, on the UI thread.
     */
    public static void login() {
        if (mMainActivity == null) {
            callBackToJs("window.SdkUtil && window.SdkUtil.onLoginCb(\"-1\")");
            return;
        }
        if (!isPrivacyAccepted()) {
            callBackToJs("window.SdkUtil && window.SdkUtil.onLoginCb(\"-1\")");
            return;
        }
        mMainActivity.runOnUiThread(() -> {
            TapTapSdkMgr.GetInstance().init(mMainActivity);
            TapTapSdkMgr.GetInstance().login();
        });
    }

    public static void getUnreadMessageCount() {
    }

    public static void startMessenger() {
    }

    public static void registerRelation() {
    }

    public static void unregisterRelation() {
    }

    public static void registerRelationLite() {
    }

    public static void unregisterRelationLite() {
    }

    public static void getFriendsList(String userId) {
    }

    public static void inviteGame() {
    }

    public static void getNewFansCount() {
    }

    public static void getFansList(String userId) {
    }

    public static void joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended to an already URL-encoded query parameter of a deep link. If no app
        // handles the intent, startActivity throws and the script's onJoinQQGroupFailed is called.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=" + "http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            mMainActivity.startActivity(intent);
        } catch (Exception e) {
            callBackToJs("window.SdkUtil && window.SdkUtil.onJoinQQGroupFailed && window.SdkUtil.onJoinQQGroupFailed()");
        }
    }

    public static void openRepUrl(String url) {
        mMainActivity.runOnUiThread(() -> TapTapSdkMgr.GetInstance().openUrl(url));

    }

    public static void fetchNotification() {
        TapTapSdkMgr.GetInstance().fetchNotification();
    }

    /**
     * Both early exits answer onCheckLoginCb with an empty string. On the UI thread it initialises
     * both SDK helpers, asks for the login state, then pushes any pending gift and invite codes.
     */
    public static void checkTapIsLogin() {
        if (mMainActivity == null) {
            callBackToJs("window.SdkUtil && window.SdkUtil.onCheckLoginCb(\"\")");
            return;
        }
        if (!isPrivacyAccepted()) {
            callBackToJs("window.SdkUtil && window.SdkUtil.onCheckLoginCb(\"\")");
            return;
        }
        mMainActivity.runOnUiThread(() -> {
            TapTapSdkMgr.GetInstance().init(mMainActivity);
            SdkInitHelper.init(mMainActivity);
            TapTapSdkMgr.GetInstance().isLogin();
            // Codes are quoted as JS string literals so they cannot break out of the call
            if (code != null && !code.isEmpty())
                callBackToJs(String.format("window.SdkUtil && window.SdkUtil.getGiftCode(%s)", JSONObject.quote(code)));
            if (inviteId != null && !inviteId.isEmpty())
                callBackToJs(String.format("window.SdkUtil && window.SdkUtil.getInviteCode(%s)", JSONObject.quote(inviteId)));
        });
    }

    public static void openSign() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens a fixed web page with ACTION_VIEW. A failure to start it is swallowed, and nothing
        // is reported to script.
        intent.setData(Uri.parse("https://www.taptap.cn/events/game-sign/fmphcqdq?utm_medium=rep&utm_source=rep_gtijytf0th5_h5url3991"));
        try {
            mMainActivity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void registerLeaderboard() {
        TapTapSdkMgr.GetInstance().registerLeaderboard();
    }

    public static void unregisterLeaderboard() {
        TapTapSdkMgr.GetInstance().unregisterLeaderboard();
    }

    public static void registerAchievement() {
        TapTapSdkMgr.GetInstance().registerAchievement();
    }

    public static void unregisterAchievement() {
        TapTapSdkMgr.GetInstance().unregisterAchievement();
    }

    public static void openReview() {
        TapTapSdkMgr.GetInstance().openReview();
    }

    public static void openScene() throws JSONException {
        TapTapSdkMgr.GetInstance().openScene();
    }

    public static void deleteArchive(String id) {
        TapTapSdkMgr.GetInstance().deleteArchive(id);
    }

    public static void createCloudArchive(String name, String progress, String summary) {
        TapTapSdkMgr.GetInstance().createArchive(name, progress, summary);
    }

    public static void updateArchive(String id, String name, String progress, String summary) {
        TapTapSdkMgr.GetInstance().updateArchive(id, name, progress, summary);
    }

    public static void getArchiveData(String id, String key) {
        TapTapSdkMgr.GetInstance().getArchiveData(id, key);
    }

    public static void getArchiveList() {
        TapTapSdkMgr.GetInstance().getArchiveList();
    }

    public static void getDeviceInfos() {
        String info = Settings.Secure.getString(mMainActivity.getContentResolver(), "android_id");

        // Backslashes are escaped before quotes, so the backslash added for a quote is not doubled
        // again. A null id is sent as an empty string inside the onDeviceIdCb literal.
        info = info != null ? info.replace("\\", "\\\\").replace("\"", "\\\"") : "";
        callBackToJs(String.format("window.SdkUtil && window.SdkUtil.onDeviceIdCb(\"%s\")", info));
    }
}
