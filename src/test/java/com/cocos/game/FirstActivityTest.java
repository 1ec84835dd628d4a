/*
 * Robolectric tests of the consent flow. Tapping enter stores "1" under privacy in the privacy_sp
 * preferences, finishes FirstActivity and starts AppActivity. AppActivity gets the code extra into
 * NativeBridge.code and, with the backend forcing an update, ends with the update dialog showing.
 * A second FirstActivity then shows no consent dialog and goes straight to AppActivity. Tapping
 * exit finishes with nothing stored and nothing started.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.plugin.NativeBridge;
import com.taptap.sdk.backend.AppVersions;
import com.taptap.sdk.backend.GameBackend;
import com.taptap.sdk.update.dialog.TapForceUpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.resources.ViewIds;

/** The app's start: consent, then the game's activity and the SDK's update check; exit closes; consent is asked once. */
@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
    @Before
    public void setUp() {
        // The game's activity starts the SDK, whose update check asks the backend.
        GameBackend.start();
    }

    /**
     * setup runs create, start and resume, so the consent dialog is already the latest dialog when
     * this returns.
     */
    private static FirstActivity open() {
        return Robolectric.buildActivity(FirstActivity.class, new Intent().putExtra("code", "GIFT-1")).setup().get();
    }

    @Test
    public void enterStoresConsentAndOpensTheGameWhichChecksForUpdates() throws InterruptedException {
        // Makes the backend answer with a forced update, so the check ends in the update dialog.
        AppVersions.INSTANCE.setForceUpdate(true);
        FirstActivity first = open();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_enter).performClick();
        assertEquals("1", first.getSharedPreferences("privacy_sp", Context.MODE_PRIVATE).getString("privacy", null));
        assertTrue(first.isFinishing());
        AppActivity game = Robolectric.buildActivity(AppActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        assertSame(game, NativeBridge.mMainActivity);
        assertEquals("GIFT-1", NativeBridge.code);
        // The check finishes on worker threads, so the main looper is idled in steps until the
        // update dialog appears. The loop allows up to 500 rounds of 20 ms, about 10 seconds.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof TapForceUpdateDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog() instanceof TapForceUpdateDialog);

        // A second open must show no new dialog, because consent is already stored.
        Dialog before = ShadowDialog.getLatestDialog();
        FirstActivity again = open();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(AppActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitClosesWithoutConsent() {
        FirstActivity first = open();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_exit).performClick();
        assertTrue(first.isFinishing());
        assertNull(first.getSharedPreferences("privacy_sp", Context.MODE_PRIVATE).getString("privacy", null));
        assertNull(shadowOf(first).getNextStartedActivity());
    }
}
