/*
 * Bridges a JavaScript layer to the TapTap SDK on Android. Each public method starts an SDK call,
 * and the result comes back later as a JavaScript snippet passed to NativeBridge.callBackToJs,
 * which calls a handler on window.SdkUtil behind existence checks. One shared instance holds the
 * Activity and the archive metadata set in init, so init must run before login, the archive
 * methods, opening a leaderboard and opening the review page. Both login and the login check go on
 * to a compliance startup; its result either sends the openId to JS or shows a blocking exit
 * dialog. The cloud-save methods stage data in one private file, and create, update and download
 * each overwrite it.
 */
package com.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taptap.sdk.achievement.TapAchievementCallback;
import com.taptap.sdk.achievement.TapTapAchievement;
import com.taptap.sdk.achievement.TapTapAchievementResult;
import com.taptap.sdk.cloudsave.ArchiveData;
import com.taptap.sdk.cloudsave.ArchiveMetadata;
import com.taptap.sdk.cloudsave.TapTapCloudSave;
import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback;
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard;
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback;
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardResponseCallback;
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection;
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest;
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse;
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse;
import com.taptap.sdk.leaderboard.data.response.common.Score;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.taptap.sdk.moment.TapTapMoment;
import com.taptap.sdk.rep.TapTapRep;
import com.taptap.sdk.rep.internal.TapRepResultCallback;
import com.taptap.sdk.review.TapTapReview;
import com.taptap.sdk.update.TapTapUpdate;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TapTapSdkMgr {
    /**
     * Created on the first GetInstance call and returned for every later call.
     */
    private static TapTapSdkMgr instance;
    private String TAG = "TapTapSdkMgr";
    private TapCloudSaveCallback cloudSaveCallback;
    /**
     * Static, unlike the other callbacks. registerAchievement and unregisterAchievement treat a
     * non-null value as the sign that a callback is registered.
     */
    private static TapAchievementCallback achievementCallback;
    private TapTapLeaderboardCallback leaderboardCallback;
    /**
     * Built once in init and passed unchanged to createArchive and updateArchive, so every upload
     * carries the same name, summary and extra, with a playtime of 0.
     */
    private ArchiveMetadata metadata;
    /**
     * Null until init runs. Login, the archive methods, leaderboard opening and review all
     * dereference it or hand it to the SDK.
     */
    private Activity mActivity = null;
    /**
     * Set to true the first time the exit dialog is shown and never cleared in this class, so at
     * most one dialog appears per manager. It is read and written only inside runOnUiThread, which
     * keeps every access on the main thread.
     */
    private boolean complianceExitDialogShowing = false;
    public static TapTapSdkMgr GetInstance(){
        if (instance == null){
            instance = new TapTapSdkMgr();
        }
        return instance;
    }

    /**
     * Reports a rank lookup to JS. Each string is first mapped from null to "" and then passed
     * through JSONObject.quote, so it becomes a valid quoted JS literal; rank and code are spliced
     * in as numbers. For example, id abc, rank 3, display "3", code 0 and message null produce
     * onLeaderboardRankResult("abc",3,"3",0,"").
     */
    private void callbackLeaderboardRank(String leaderboardId, long rank, String rankDisplay, int code, String message) {
        String safeId = leaderboardId == null ? "" : leaderboardId;
        String safeRankDisplay = rankDisplay == null ? "" : rankDisplay;
        String safeMessage = message == null ? "" : message;
        NativeBridge.callBackToJs(
                "window.SdkUtil && window.SdkUtil.onLeaderboardRankResult && window.SdkUtil.onLeaderboardRankResult("
                        + JSONObject.quote(safeId) + ","
                        + rank + ","
                        + JSONObject.quote(safeRankDisplay) + ","
                        + code + ","
                        + JSONObject.quote(safeMessage)
                        + ")"
        );
    }

    /**
     * Follows the same quoting pattern for submit outcomes. The boolean is printed as the bare JS
     * literal true or false.
     */
    private void callbackLeaderboardSubmit(String leaderboardId, boolean success, int code, String message) {
        String safeId = leaderboardId == null ? "" : leaderboardId;
        String safeMessage = message == null ? "" : message;
        NativeBridge.callBackToJs(
                "window.SdkUtil && window.SdkUtil.onLeaderboardSubmitResult && window.SdkUtil.onLeaderboardSubmitResult("
                        + JSONObject.quote(safeId) + ","
                        + success + ","
                        + code + ","
                        + JSONObject.quote(safeMessage)
                        + ")"
        );
    }

    /**
     * Shows an alert that cannot be cancelled; its only button closes it and ends the activity's
     * task. The message is one of the fixed texts chosen in the compliance callbacks.
     */
    private void showComplianceExitDialog(String message) {
        Activity activity = mActivity;
        if (activity == null) {
            Log.e(TAG, "Cannot show compliance dialog: activity is null");
            return;
        }
        // AlertDialog has to be created and shown on the main thread, so the work is posted there
        // whatever thread the caller is on.
        activity.runOnUiThread(() -> {
            // Checked again on the main thread because the activity can finish between posting and
            // running. The flag stops a second dialog when more than one blocking code arrives.
            if (activity.isFinishing() || activity.isDestroyed() || complianceExitDialogShowing) {
                return;
            }
            complianceExitDialogShowing = true;
            AlertDialog dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle("防沉迷提示")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("确定", (dialogInterface, which) -> {
                        dialogInterface.dismiss();
                        // Finishes the activity and removes its task from the recent-apps list.
                        activity.finishAndRemoveTask();
                    })
                    .create();
            // Together with setCancelable(false), this means the back key and outside taps cannot
            // close the dialog; only the button can.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        });
    }


    /**
     * Must run first. It stores the activity and builds the metadata that later uploads use. The
     * cloud-save callback registered here only logs, and nothing from it reaches JS.
     */
    public void  init(Activity activity) {
        mActivity = activity;
        // 注册云存档回调
        cloudSaveCallback = new TapCloudSaveCallback() {
            @Override
            public void onResult(int resultCode) {
                // Only these two result codes are logged. Every other code is ignored.
                if (resultCode == 300002) {
                    Log.e(TAG, "云存档初始化失败");
                } else if (resultCode == 300001) {
                    Log.e(TAG, "云存档需要登录");
                }
            }
        };
        TapTapCloudSave.registerCloudSaveCallback(cloudSaveCallback);
        metadata = new ArchiveMetadata.Builder()
                .setName("yuanqu")
                .setSummary("userData")
                .setExtra("v1")
                .setPlaytime(0)
                .build();

    }
    /**
     * Logs in with three scopes, then starts compliance with the account's unionId. JS receives
     * onLoginCb with "-1" on cancel, on failure, or for any compliance code other than 500. It
     * receives the openId on code 500.
     */
    public void login() {
        String[] permissions = {"public_profile", "user_friends", "basic_info"};
        TapTapLogin.loginWithScopes(mActivity, permissions, new TapTapCallback<TapTapAccount>() {
            @Override
            public void onSuccess(TapTapAccount tapTapAccount) {
                String openId = tapTapAccount.getOpenId();
                String unionId = tapTapAccount.getUnionId();

                // Registered before startup is called. It captures openId from the account
                // delivered to this success callback.
                TapTapCompliance.registerComplianceCallback(new TapTapComplianceCallback() {

                    @Override
                    public void onComplianceResult(int code, @Nullable Map<String, ?> extra) {
                        // The value sent to JS for every code except 500. That includes 1200,
                        // which does nothing else, and the codes that also show the exit dialog.
                        String res = "-1";
                        switch (code) {
                            case 1200:
                                break;
                            case 1100:
                                showComplianceExitDialog("根据防沉迷相关规定，未成年用户暂时无法进入游戏。");
                                break;
                            case 1030:
                                showComplianceExitDialog("当前时间段未成年人无法进入游戏，请在允许游戏的时间段内再试。");
                                break;
                            case 1050:
                                showComplianceExitDialog("今日游戏时长已达到未成年人防沉迷限制，请合理安排游戏时间。");
                                break;
                            case 9002:
                                showComplianceExitDialog("实名认证未完成或认证流程已终止，暂时无法进入游戏。");
                                break;
                            case 500:
                                res = openId;
                                Log.e(TAG, "防沉迷验证通过可以登陆OpenId:"+openId);
                                break;
                        }
                        // Runs after every code, so a blocked player's JS receives "-1" while the
                        // dialog is on screen.
                        NativeBridge.callBackToJs(String.format("window.SdkUtil && window.SdkUtil.onLoginCb(\"%s\")", res));
                    }
                });

                // Compliance is keyed by unionId, while JS receives the openId.
                TapTapCompliance.startup(mActivity, unionId );
            }

            @Override
            public void onCancel() {
                // 用户取消登录
                NativeBridge.callBackToJs(String.format("window.SdkUtil && window.SdkUtil.onLoginCb(\"%s\")", "-1"));
            }

            @Override
            public void onFail(@NonNull TapTapException exception) {
                // 登录失败
                NativeBridge.callBackToJs(String.format("window.SdkUtil && window.SdkUtil.onLoginCb(\"%s\")", "-1"));
            }
        });
    }


    /**
     * Checks for a cached account without showing the login UI. If an account exists, the same
     * compliance flow as login runs, but results go to onCheckLoginCb and the failure value is ""
     * rather than "-1".
     */
    public void isLogin() {

        //登录状态检查
        TapTapAccount currentTapAccount = TapTapLogin.getCurrentTapAccount();
        if (currentTapAccount != null) {
            String openId = currentTapAccount.getOpenId();
            String unionId = currentTapAccount.getUnionId();
            TapTapCompliance.registerComplianceCallback(new TapTapComplianceCallback() {

                @Override
                public void onComplianceResult(int code, @Nullable Map<String, ?> extra) {
                    String res = "";
                    switch (code) {
                        case 1200:
                            break;
                        case 1100:
                            showComplianceExitDialog("根据防沉迷相关规定，未成年用户暂时无法进入游戏。");
                            break;
                        case 1030:
                            showComplianceExitDialog("当前时间段未成年人无法进入游戏，请在允许游戏的时间段内再试。");
                            break;
                        case 1050:
                            showComplianceExitDialog("今日游戏时长已达到未成年人防沉迷限制，请合理安排游戏时间。");
                            break;
                        case 9002:
                            showComplianceExitDialog("实名认证未完成或认证流程已终止，暂时无法进入游戏。");
                            break;
                        case 500:
                            res = openId;
                            Log.e(TAG, "防沉迷验证通过OpenId:"+openId);
                            break;
                    }
                    NativeBridge.callBackToJs(String.format("window.SdkUtil && window.SdkUtil.onCheckLoginCb(\"%s\")", res));
                }
            });

            TapTapCompliance.startup(mActivity, unionId );
        } else {
            // With no cached account, JS receives "" at once and no compliance check runs.
            NativeBridge.callBackToJs(String.format("window.SdkUtil && window.SdkUtil.onCheckLoginCb(\"%s\")", ""));
        }
    }

    /**
     * Requests the archive list and reports only its first entry to JS. The other callback methods
     * are required by the interface and are left empty.
     */
    public void getArchiveList () {
       TapCloudSaveRequestCallback saveRequestCallback = new TapCloudSaveRequestCallback() {
           @Override
           public void onArchiveCreated(@NonNull ArchiveData archive) {

           }

           @Override
           public void onArchiveUpdated(@NonNull ArchiveData archive) {

           }

           @Override
           public void onArchiveDeleted(@NonNull ArchiveData archive) {

           }

           @Override
           public void onArchiveCoverResult(@NonNull byte[] data) {

           }

           @Override
           public void onArchiveDataResult(@NonNull byte[] data) {

           }

           @Override
           public void onArchiveListResult(@NonNull List<ArchiveData> archives) {
               // These defaults are what JS receives when the list is empty: "0" for each string
               // and 0 for the time.
               String uuid = "0";
               String fileId = "0";
               long time=0;
               String extra = "0";
               if (archives != null && !archives.isEmpty()) {
                   ArchiveData archive = archives.get(0);
                   uuid = archive.getUuid();
                   fileId = archive.getFileId();
                   time = archive.getModifiedTime();
                   extra = archive.getExtra();
                   Log.d(TAG, "存档: uuid=" + uuid + " fileId=" + fileId + " 最后存档时间=" + time + " 存档版本=" + extra);
               } else {
                   Log.d(TAG, "没有存档");
               }

               // The strings are escaped with JSONObject.quote, but the time is formatted with %d
               // inside literal quotes. JS therefore receives it as a string; a time of 12345
               // arrives as "12345".
               NativeBridge.callBackToJs(String.format("window.SdkUtil && window.SdkUtil.onArchiveListCb(%s,%s,\"%d\",%s)",
                       JSONObject.quote(String.valueOf(uuid)),
                       JSONObject.quote(String.valueOf(fileId)),
                       time,
                       JSONObject.quote(String.valueOf(extra))));
               Log.d(TAG, "没有存档");
           }

           @Override
           public void onRequestError(int errorCode, @NonNull String errorMessage) {
               Log.e(TAG, "errorCode:"+errorCode+"获取存档列表错误:" + errorMessage);
               // The error path passes only uuid and fileId, both "0". Time and extra are absent,
               // which is the only difference from the empty-list result.
               NativeBridge.callBackToJs("window.SdkUtil && window.SdkUtil.onArchiveListCb(\"0\",\"0\")");
           }
       };
        TapTapCloudSave.getArchiveList(saveRequestCallback);
    }
    /**
     * 创建存档
     */
    public void createArchive(String uuid,String name,String dec) {
        // 1. 获取应用私有目录
        String savePath = mActivity.getFilesDir().getAbsolutePath() + "/yuanqu_save.dat";
        // Uses the same path as getArchiveData and updateArchive. Each of them overwrites the
        // file, so it holds whatever was written last.
        File file = new File(savePath);

        // 2. 写入内容
        // Only dec is written; uuid and name are not used. A null dec throws inside the try and
        // takes the failure path, so JS gets onArchiveListCb("0","0") instead of a crash.
        try (FileOutputStream fos = new FileOutputStream(file, false)) {
            fos.write(dec.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG,"写入文件失败: " + e.getMessage());
            // 通知JS的 onArchiveListCb

            NativeBridge.callBackToJs(String.format("window.SdkUtil && window.SdkUtil.onArchiveListCb(\"%s\",\"%s\")","0",                    "0" ));
            return;
        }

        // 3. 调用云存档上传
        TapCloudSaveRequestCallback saveRequestCallback = new TapCloudSaveRequestCallback() {
            // Reports the new uuid and fileId through onArchiveListCb with two arguments. This is
            // the same handler getArchiveList uses, so JS reads a created archive the same way as
            // a listed one.
            @Override
            public void onArchiveCreated(@NonNull ArchiveData archive) {
                NativeBridge.callBackToJs(String.format("window.SdkUtil && window.SdkUtil.onArchiveListCb(%s,%s)",
                        JSONObject.quote(String.valueOf(archive.getUuid())),
                        JSONObject.quote(String.valueOf(archive.getFileId()))));
                Log.e(TAG, "云存档创建成功: uuid=" + archive.getUuid());
            }
            @Override
            public void onArchiveUpdated(@NonNull ArchiveData archive) {}
            @Override
            public void onArchiveDeleted(@NonNull ArchiveData archive) {}
            @Override
            public void onArchiveCoverResult(@NonNull byte[] data) {}
            @Override
            public void onArchiveDataResult(@NonNull byte[] data) {}
            @Override
            public void onArchiveListResult(@NonNull List<ArchiveData> archives) {}
            @Override
            public void onRequestError(int errorCode, @NonNull String errorMessage) {

                // An upload failure sends the same "0","0" pair as a local write failure, so JS
                // cannot tell the two apart.
                NativeBridge.callBackToJs(String.format("window.SdkUtil && window.SdkUtil.onArchiveListCb(\"%s\",\"%s\")","0",                    "0" ));
                Log.e(TAG, "创建云存档失败: " + errorMessage);
            }
        };
        // Depends on init having run, since metadata and mActivity above come from it. The cover
        // argument is left empty.
        TapTapCloudSave.createArchive(metadata, savePath,"", saveRequestCallback);
    }

    /**
     * Deletes the archive with the given uuid. Both outcomes are only logged, and JS receives no
     * callback either way.
     */
    public void deleteArchive(String uuid){
       TapCloudSaveRequestCallback requestCallback =  new TapCloudSaveRequestCallback() {
            @Override
            public void onArchiveCreated(@NonNull ArchiveData archive) {

            }

            @Override
            public void onArchiveUpdated(@NonNull ArchiveData archive) {

            }

            @Override
            public void onArchiveDeleted(@NonNull ArchiveData archive) {
                Log.e(TAG, "删除存档成功:");
            }

            @Override
            public void onArchiveCoverResult(@NonNull byte[] data) {

            }

            @Override
            public void onArchiveDataResult(@NonNull byte[] data) {

            }

            @Override
            public void onArchiveListResult(@NonNull List<ArchiveData> archives) {

            }

            @Override
            public void onRequestError(int errorCode, @NonNull String errorMessage) {
                Log.e(TAG, "errorCode:"+errorCode+"删除存档错误:" + errorMessage);
            }
        };
        TapTapCloudSave.deleteArchive(uuid, requestCallback);
    }

    /**
     * 下载(读取)存档并写入本地
     */
    public void getArchiveData(String uuid,String fileId) {


        // Downloads archive content, stores it in the shared save file and sends it to JS as one
        // UTF-8 string through onGetArchiveCb.
        TapCloudSaveRequestCallback saveRequestCallback = new TapCloudSaveRequestCallback() {
            @Override
            public void onArchiveCreated(@NonNull ArchiveData archive) {

            }

            @Override
            public void onArchiveUpdated(@NonNull ArchiveData archive) {

            }

            @Override
            public void onArchiveDeleted(@NonNull ArchiveData archive) {

            }

            @Override
            public void onArchiveCoverResult(@NonNull byte[] data) {

            }

            @Override
            public void onArchiveDataResult(@NonNull byte[] data) {
                // Null or empty data returns without any JS callback. The error path, by contrast,
                // sends an empty string.
                if (data==null||data.length==0){
                    Log.e(TAG, "下载到的存档为空");
                    return;
                }
                // 1. 获取保存路径
                String savePath = mActivity.getFilesDir().getAbsolutePath() + "/yuanqu_save.dat";
                File file = new File(savePath);
                // 2. 写入本地
                try (FileOutputStream fos = new FileOutputStream(file, false)) {
                    fos.write(data);
                    fos.flush();
                    Log.d(TAG, "存档已下载并保存到: " + file.getAbsolutePath());
                } catch (Exception e) {
                    // A failed local write is logged but does not stop the JS callback below, so
                    // the downloaded bytes are still delivered.
                    e.printStackTrace();
                    Log.e(TAG, "存档保存失败: " + e.getMessage());
                }
                // 3. 读取内容并传给JS
                String str = new String(data, StandardCharsets.UTF_8);
                // The bytes are decoded as UTF-8, matching how createArchive and updateArchive
                // encode text, and then quoted so JS gets a single string argument.
                NativeBridge.callBackToJs(String.format("window.SdkUtil && window.SdkUtil.onGetArchiveCb(%s)", JSONObject.quote(str)));

                Log.d(TAG,"存档数据=" + str);
            }

            @Override
            public void onArchiveListResult(@NonNull List<ArchiveData> archives) {

            }

            @Override
            public void onRequestError(int errorCode, @NonNull String errorMessage) {
                Log.e(TAG, "errorCode:"+errorCode+"获取存档错误:" + errorMessage);
                NativeBridge.callBackToJs("window.SdkUtil && window.SdkUtil.onGetArchiveCb(\"\")");
            }
        };

        TapTapCloudSave.getArchiveData(uuid, fileId, saveRequestCallback);
    }


    /**
     * 更新存档
     */
    public void updateArchive(String uid,String name,String dec,String dataStr) {
        // 1. 获取应用私有目录
        String savePath = mActivity.getFilesDir().getAbsolutePath() + "/yuanqu_save.dat";
        // Only dataStr is stored and uploaded. uid selects the archive to replace, while name and
        // dec appear only in the log below.
        File file = new File(savePath);

        // 2. 写入内容
        // On a write failure this returns without calling JS and without uploading. The cloud
        // archive keeps its previous contents.
        try (FileOutputStream fos = new FileOutputStream(file, false)) {
            // A null dataStr throws here and takes the logged early return.
            fos.write(dataStr.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG,"写入文件失败: " + e.getMessage());
            return;
        }

        // 3. 调用云存档上传
       TapCloudSaveRequestCallback saveRequestCallback =  new TapCloudSaveRequestCallback() {
            @Override
            public void onArchiveCreated(@NonNull ArchiveData archive) {

            }

            @Override
            public void onArchiveUpdated(@NonNull ArchiveData archive) {
                // Success and errors are only logged, and JS is not told the result.
                Log.e(TAG, "更新存档成功:");
            }

            @Override
            public void onArchiveDeleted(@NonNull ArchiveData archive) {

            }

            @Override
            public void onArchiveCoverResult(@NonNull byte[] data) {

            }

            @Override
            public void onArchiveDataResult(@NonNull byte[] data) {

            }

            @Override
            public void onArchiveListResult(@NonNull List<ArchiveData> archives) {

            }

            @Override
            public void onRequestError(int errorCode, @NonNull String errorMessage) {
                Log.e(TAG, "errorCode:"+errorCode+"更新存档错误:" + errorMessage);
            }
        };
        Log.e(TAG,"savePath:" + savePath +
                "uid:"+uid+"name:" +name+"dec:"+dec+"dataStr:"+dataStr);

        // Reuses the metadata createArchive uses, so name, summary and extra stay the same across
        // updates.
        TapTapCloudSave.updateArchive(uid, metadata,
                savePath,"", saveRequestCallback);
    }

    /**
     * Calling it twice has no extra effect: a second call returns early while a callback is
     * registered. The callback only logs.
     */
    public void registerAchievement(){
        if (achievementCallback != null) return;
        Log.d(TAG, "成就回调注册" );
        // 注册成就回调
        achievementCallback = new TapAchievementCallback() {
            @Override
            public void onAchievementSuccess(int code, @Nullable TapTapAchievementResult result) {
                Log.d(TAG, "成就更新成功：code:"+code+"result:"+result);
            }

            @Override
            public void onAchievementFailure(@NonNull String achievementId, int errorCode, @NonNull String errorMessage) {
                Log.d(TAG, "成就："+achievementId+"errorCode:"+errorCode+"errorMessage:"+errorMessage);
            }
        };
        TapTapAchievement.registerCallback(achievementCallback);
    }
    /**
     * Clears the field after unregistering so that a later registerAchievement can register again.
     */
    public void unregisterAchievement(){
        if (achievementCallback == null) return;
        Log.d(TAG, "成就回调取消注册" );
        TapTapAchievement.unregisterCallback(achievementCallback);
        achievementCallback = null;
    }

    /**
     * Result code 500102 calls the JS onRankCb handler with no arguments. Every other code is only
     * logged.
     */
    public void registerLeaderboard(){
        leaderboardCallback = new TapTapLeaderboardCallback() {

            @Override
            public void onLeaderboardResult(int code, @NonNull String message) {
                if (code == 500102){
                    // 通知JS的 SdkUtil的onRankCb
                    NativeBridge.callBackToJs("window.SdkUtil && window.SdkUtil.onRankCb && window.SdkUtil.onRankCb()");

                }else {
                    Log.d(TAG, "code: " + code + ", message: " + message);
                }

            }
        };
        TapTapLeaderboard.registerLeaderboardCallback(leaderboardCallback);
    }
    /**
     * Guarded the same way as unregisterAchievement, and nulls the field afterwards.
     */
    public void unregisterLeaderboard(){
        if(leaderboardCallback == null) return;
        TapTapLeaderboard.unregisterLeaderboardCallback(leaderboardCallback);
        leaderboardCallback = null;
    }
    public void fetchNotification() {
        TapTapMoment.fetchNotification();
    }

    public void showAchievements(){
        TapTapAchievement.showAchievements();
    }



    /**
     * Unlock and increment send nothing to JS. Their outcomes reach only the achievement callback,
     * which logs them if registerAchievement has run.
     */
    public void unlockAchievement(String achievementId){
        TapTapAchievement.unlock(achievementId);
    }

    public void increment(String achievementId, int incNum){
        TapTapAchievement.increment(achievementId, incNum);
    }

    /**
     * Submits one score and always answers JS through onLeaderboardSubmitResult. Success sends
     * code 0 and the response's toString. Failure sends the SDK error code. The hard-coded id
     * rejected below gets code -1 without any SDK call.
     */
    public void submitLeaderboardScore(String leaderboardId, long score) {
        if ("wimng39rxywydv52j0".equals(leaderboardId)) {
            Log.i(TAG, "Skipped retired live-count leaderboard");
            callbackLeaderboardSubmit(leaderboardId, false, -1, "Leaderboard retired");
            return;
        }

        List<SubmitScoresRequest.ScoreItem> scores = new ArrayList<>();
        scores.add(new SubmitScoresRequest.ScoreItem(leaderboardId, score));
        Log.d(TAG, "Submit leaderboard: id=" + leaderboardId + ", score=" + score);
        TapTapLeaderboard.submitScores(scores, new TapTapLeaderboardResponseCallback<SubmitScoresResponse>() {
            @Override
            public void onSuccess(SubmitScoresResponse submitScoresResponse) {
                Log.d(TAG, "Leaderboard submitted: id=" + leaderboardId + ", result=" + submitScoresResponse);
                callbackLeaderboardSubmit(
                        leaderboardId,
                        true,
                        0,
                        submitScoresResponse == null ? "" : submitScoresResponse.toString()
                );
            }

            @Override
            public void onFailure(int errorCode, @NonNull String errorMessage) {
                Log.e(TAG, "Leaderboard submission failed: id=" + leaderboardId + ", score=" + score
                        + ", code=" + errorCode + ", message=" + errorMessage);
                callbackLeaderboardSubmit(leaderboardId, false, errorCode, errorMessage);
            }
        });
    }

    /**
     * 批量提交排行榜分数，payload 格式为 [[leaderboardId, score], ...]
     */
    public void submitScores(String payload) {
        // Each pair becomes its own submit request, so [["a",10],["b",20]] makes two
        // submitLeaderboardScore calls. A malformed entry throws, stops the loop and is only
        // logged; entries before it have already been sent.
        try {
            JSONArray scoreArray = new JSONArray(payload);
            for (int i = 0; i < scoreArray.length(); i++) {
                JSONArray item = scoreArray.getJSONArray(i);
                submitLeaderboardScore(item.getString(0), item.getLong(1));
            }
        } catch (Exception e) {
            Log.e(TAG, "Invalid leaderboard score payload: " + payload, e);
        }
    }

    /**
     * Looks up the player's rank in the public collection. A missing response, score or rank
     * yields rank -1 with code 0. An SDK failure also yields rank -1 but carries the SDK code, so
     * JS can tell the two cases apart by code.
     */
    public void loadCurrentLeaderboardRank(String leaderboardId) {
        TapTapLeaderboard.loadCurrentPlayerLeaderboardScore(
                leaderboardId,
                LeaderboardCollection.PUBLIC,
                null,
                new TapTapLeaderboardResponseCallback<UserScoreResponse>() {
                    @Override
                    public void onSuccess(UserScoreResponse userScoreResponse) {
                        Score score = userScoreResponse == null ? null : userScoreResponse.getCurrentUserScore();
                        // getRank can return null, so it is checked before being unboxed into the
                        // long parameter below.
                        if (score == null || score.getRank() == null) {
                            callbackLeaderboardRank(leaderboardId, -1, "", 0, "No current score");
                            return;
                        }

                        callbackLeaderboardRank(
                                leaderboardId,
                                score.getRank(),
                                score.getRankDisplay() == null ? "" : score.getRankDisplay(),
                                0,
                                ""
                        );
                    }

                    @Override
                    public void onFailure(int errorCode, @NonNull String errorMessage) {
                        Log.e(TAG, "Load leaderboard rank failed: id=" + leaderboardId
                                + ", code=" + errorCode + ", message=" + errorMessage);
                        callbackLeaderboardRank(leaderboardId, -1, "", errorCode, errorMessage);
                    }
                }
        );
    }

    /**
     * Uses mActivity, so init must have run. The collection is passed as the string "public", not
     * the enum used for the rank lookup.
     */
    public void openLeaderboard(String leaderboardId){
        TapTapLeaderboard.openLeaderboard(mActivity, leaderboardId, "public");
    }

    /**
     * Submits the score, then opens the board. Unlike submitLeaderboardScore, the rejected id
     * returns silently and success sends nothing to JS. Only a failure reaches JS, through
     * onLeaderboardSubmitFailed with the error code.
     */
    public void submitAndOpenLeaderboard(String leaderboardId, long score){
        if ("wimng39rxywydv52j0".equals(leaderboardId)) {
            return;
        }

        List<SubmitScoresRequest.ScoreItem> scores = new ArrayList<>();
        scores.add(new SubmitScoresRequest.ScoreItem(leaderboardId, score));
        Log.d(TAG, "Submit leaderboard before opening: id=" + leaderboardId + ", score=" + score);
        TapTapLeaderboard.submitScores(scores, new TapTapLeaderboardResponseCallback<SubmitScoresResponse>() {
            @Override
            public void onSuccess(SubmitScoresResponse submitScoresResponse) {
                Log.d(TAG, "Leaderboard score submitted: " + submitScoresResponse);
                // The board is opened through runOnUiThread, so the UI call runs on the main
                // thread whatever thread delivers onSuccess.
                mActivity.runOnUiThread(() -> openLeaderboard(leaderboardId));
            }

            @Override
            public void onFailure(int errorCode, @NonNull String errorMessage) {
                Log.e(TAG, "Leaderboard score submission failed: code=" + errorCode + ", message=" + errorMessage);
                NativeBridge.callBackToJs(
                        "window.SdkUtil && window.SdkUtil.onLeaderboardSubmitFailed && window.SdkUtil.onLeaderboardSubmitFailed("
                                + errorCode + ")"
                );
            }
        });
    }

    public void openReview(){
        // Posted to the main thread, the same way the leaderboard is opened after a submit.
        mActivity.runOnUiThread(() -> TapTapReview.openReview());
    }

    /**
     * 打开场景
     */
    public void openScene() throws JSONException {
        // Opens a fixed scene id. The method declares JSONException, so callers must handle it.
        TapTapMoment.openScene("taprl0788695001");
    }


    /**
     * 通过 TapTapRep 打开指定页面
     */
    public void openUrl(String pageId){
        // Results are only logged, under the separate tag TapRep, and JS receives no callback.
        TapTapRep.open(pageId, new TapRepResultCallback() {
            @Override
            public void onRepSuccess() {
                Log.d("TapRep", "打开成功");
            }
            @Override
            public void onRepFail(int errorCode, @NonNull String errorMessage) {
                Log.e("TapRep", "打开失败: " + errorCode + ", " + errorMessage);
            }
        });
    }

    /**
     * 获取用户的name
     */
    public void getTapUserProfile(){
        // Always calls back: with the trimmed name, or with "" when there is no current account or
        // it has no name.
        TapTapAccount currentTapAccount = TapTapLogin.getCurrentTapAccount();
        String userName = "";
        if (currentTapAccount != null && currentTapAccount.getName() != null) {
            userName = currentTapAccount.getName().trim();
        }
        NativeBridge.callBackToJs("window.SdkUtil && window.SdkUtil.onTapUserProfileCb && window.SdkUtil.onTapUserProfileCb("
                + JSONObject.quote(userName) + ")");

    }

    /**
     * 检查强制更新
     */
    public void checkForceUpdate(){
        // Nothing about the update check is reported back to JS.
        TapTapUpdate.checkForceUpdate();
    }

}
