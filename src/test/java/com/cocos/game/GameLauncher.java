package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.plugin.NativeBridge;
import com.taptap.sdk.backend.GameBackend;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.resources.ViewIds;

/**
 * The start: does the game engine's part and no more. It starts the backend stand-in, opens the
 * consent screen, taps enter, reaches the game's activity, then plays the JS calls in the file
 * named by -Dcalls (one "method arg..." a line; default src/test/resources/calls.txt) on
 * NativeBridge. Each string handed to the engine is printed ("evalString: ...").
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    @Test
    public void start() throws Exception {
        GameBackend.start();
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(ViewIds.btn_enter).performClick();
        assertEquals("1", first.getSharedPreferences("privacy_sp", Context.MODE_PRIVATE).getString("privacy", null));
        Intent next = shadowOf(first).getNextStartedActivity();
        AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        assertSame(game, NativeBridge.mMainActivity);
        settle();

        String file = System.getProperty("calls", "src/test/resources/calls.txt");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            play(line.trim());
            settle();
        }
    }

    /** Calls the NativeBridge method the line names, with its arguments (the last takes the rest). */
    private static void play(String line) throws Exception {
        String name = line.split("\\s+", 2)[0];
        for (Method method : NativeBridge.class.getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            String[] words = line.split("\\s+", types.length + 1);
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = types[i] == int.class ? (Object) Integer.parseInt(words[i + 1]) : words[i + 1];
            }
            method.invoke(null, args);
            return;
        }
        throw new IllegalArgumentException("NativeBridge has no method " + name);
    }

    /** Lets the main thread, the backend and the SDK's workers finish what a call started. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }
}
