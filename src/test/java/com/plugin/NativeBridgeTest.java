/*
 * Drives NativeBridge's static calls the way the game does and checks the JavaScript statements
 * they produce, as captured by JsLog. setUp starts the local game backend, stores consent,
 * launches AppActivity with a gift code extra and initialises the SDK, then clears the capture.
 * Most checks call a bridge method and poll with await until the wanted statement appears. A test
 * that expects a fresh answer calls JsLog.start again first, so statements from earlier steps
 * cannot match.
 */
package com.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.cocos.game.AppActivity;
import com.taptap.sdk.backend.ComplianceRoutes;
import com.taptap.sdk.backend.GameBackend;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The game's calls on NativeBridge, from the game's activity after consent, as JS sees them. */
@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        GameBackend.start();
        // Consent is read from the privacy_sp preferences. With "1", login answers the open id;
        // the first test writes "0" to get "-1".
        app.getSharedPreferences("privacy_sp", Context.MODE_PRIVATE).edit().putString("privacy", "1").commit();
        // setup() runs the activity through create, start and resume. Tests reach it later as
        // NativeBridge.mMainActivity, and its code extra comes back to JS through getGiftCode.
        Robolectric.buildActivity(AppActivity.class, new Intent().putExtra("code", "GIFT-1")).setup();
        // The SDK starts once a process; each test has a new application, so hand it over.
        TapTapSdk.init(app, new TapTapSdkOptions("game-client-id"));
        // Called last, so statements produced while setUp ran are dropped.
        JsLog.start();
    }

    /**
     * Polls up to 500 rounds, each draining the main looper so posted callbacks run, then sleeping
     * 20 ms. It returns the first matching statement, or fails listing everything captured.
     */
    private static String await(Predicate<String> wanted) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String statement : JsLog.statements()) {
                if (wanted.test(statement)) {
                    return statement;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no such call to JS in " + JsLog.statements());
    }

    private static String login() throws InterruptedException {
        NativeBridge.login();
        String call = await(s -> s.contains("onLoginCb("));
        // Takes the first quoted argument: it starts two characters past the opening parenthesis,
        // skipping the quote, and ends at the last quote. For example, onLoginCb("abc") gives abc.
        return call.substring(call.indexOf('(') + 2, call.lastIndexOf('"'));
    }

    @Test
    public void loginGivesTheOpenIdWithConsentAndMinusOneWithout() throws Exception {
        String openId = login();
        assertTrue(openId.length() > 8);
        // With consent withdrawn, login is expected to answer "-1" and showVideo to answer "0".
        app.getSharedPreferences("privacy_sp", Context.MODE_PRIVATE).edit().putString("privacy", "0").commit();
        JsLog.start();
        assertEquals("-1", login());
        NativeBridge.showVideo("v");
        await(s -> s.equals("window.SdkUtil && window.SdkUtil.onVideoCb(\"0\")"));
    }

    @Test
    public void cloudSaveIsCreatedListedReadAndDeleted() throws Exception {
        login();
        JsLog.start();
        NativeBridge.createCloudArchive("slot", "name", "progress-42"); // the third argument is what is saved
        String made = await(s -> s.matches(".*onArchiveListCb\\(\"[^\"]+\",\"[^\"]+\"\\)"));
        // Drops the text up to the first quote and the closing quote and parenthesis, then splits
        // on ",": onArchiveListCb("u","f") gives u and f.
        String[] ids = made.substring(made.indexOf('(') + 2, made.length() - 2).split("\",\"");
        String uuid = ids[0], fileId = ids[1];
        // "0" is what the list answers when no save exists, as the four zeros at the end show.
        assertNotEquals("0", uuid);
        JsLog.start();
        NativeBridge.getArchiveList();
        // The listed entry must begin with the same two ids and end with "v1".
        await(s -> s.contains("onArchiveListCb(\"" + uuid + "\",\"" + fileId + "\",\"") && s.endsWith(",\"v1\")"));
        NativeBridge.getArchiveData(uuid, fileId);
        await(s -> s.equals("window.SdkUtil && window.SdkUtil.onGetArchiveCb(\"progress-42\")"));
        NativeBridge.getArchiveData(uuid, "stale-file-id"); // a failed read still answers JS
        await(s -> s.equals("window.SdkUtil && window.SdkUtil.onGetArchiveCb(\"\")"));
        NativeBridge.deleteArchive(uuid); // its callback only logs; the list then shows it gone
        // The delete answers nothing to JS. This loop waits, up to 500 rounds of idling and 20 ms
        // sleeps, for the log line under the TapTapSdkMgr tag before listing again.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("TapTapSdkMgr").stream().noneMatch(l -> l.msg.startsWith("删除存档成功")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        JsLog.start();
        NativeBridge.getArchiveList();
        await(s -> s.endsWith("onArchiveListCb(\"0\",\"0\",\"0\",\"0\")"));
    }

    @Test
    public void aBarredPlayerGetsMinusOneAndTheExitDialog() throws Exception {
        // A minimum age of 30 bars this player. The finally puts back 8, so later tests log in
        // normally.
        ComplianceRoutes.INSTANCE.setMinAge(30);
        try {
            assertEquals("-1", login());
        } finally {
            ComplianceRoutes.INSTANCE.setMinAge(8);
        }
        // The exit dialog is posted to the main looper, so the looper is drained before the latest
        // dialog is read. Its positive button finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NativeBridge.mMainActivity.isFinishing());
    }

    @Test
    public void signedInPlayerIsCheckedWithTheGiftCodeAndProfile() throws Exception {
        String openId = login();
        JsLog.start();
        // checkTapIsLogin answers twice: first the open id from the earlier login, then the gift
        // code from the activity's intent.
        NativeBridge.checkTapIsLogin();
        await(s -> s.equals("window.SdkUtil && window.SdkUtil.onCheckLoginCb(\"" + openId + "\")"));
        await(s -> s.equals("window.SdkUtil && window.SdkUtil.getGiftCode(\"GIFT-1\")"));
        NativeBridge.getTapUserProfile();
        await(s -> s.contains("onTapUserProfileCb(\"player\")"));
    }

    @Test
    public void deviceClipboardSignPageAndQQGroup() throws Exception {
        NativeBridge.getDeviceInfos();
        await(s -> s.startsWith("window.SdkUtil && window.SdkUtil.onDeviceIdCb(\""));
        NativeBridge.copyToClipboard("share me");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("share me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        NativeBridge.openSign();
        assertEquals(Intent.ACTION_VIEW, shadowOf(NativeBridge.mMainActivity).getNextStartedActivity().getAction());
        // From here on, Robolectric requires a started activity to resolve. joinQQGroup's intent
        // then finds no handler, and the bridge reports onJoinQQGroupFailed.
        shadowOf(app).checkActivities(true);
        NativeBridge.joinQQGroup("key");
        await(s -> s.contains("onJoinQQGroupFailed()"));
    }

    @Test
    public void cleanAdCacheReportsTheBytesFreed() throws Exception {
        // Puts one 1234-byte file in tapad/downloads. cleanAdCache must report exactly those bytes
        // and leave the folder empty.
        File downloads = new File(app.getFilesDir(), "tapad/downloads");
        downloads.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(downloads, "ad.apk"))) {
            out.write(new byte[1234]);
        }
        NativeBridge.cleanAdCache();
        await(s -> s.endsWith("onCleanAdCacheCb(1234)"));
        assertEquals(0, downloads.list().length);
    }
}
