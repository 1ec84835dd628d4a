/*
 * Exercises HostAPIImpl, the host interface the ad runtime calls, as started by DirichletRuntime.
 * It covers storage, private files, HTTP, device info, view surfaces, downloads and installs,
 * shortcuts, shake and video. setUp starts the runtime and a loopback HttpServer: its /files/ path
 * serves the APK bytes, and every other path echoes the request. Asynchronous answers are checked
 * by polling runtime.events with await, which drains the main looper between checks. tearDown
 * releases the host and stops the server.
 */
package com.tapsdk.tapad.internal.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The ad runtime's part: the core stand-in loads the host and calls its API. */
@RunWith(RobolectricTestRunner.class)
public class HostAPIImplTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DirichletRuntime runtime = DirichletRuntime.getInstance();
    /**
     * The same 200 000-byte payload is served for every /files/ request. The download test checks
     * its length and MD5.
     */
    private static final byte[] APK = new byte[200_000];
    static {
        APK[0] = 'P';
        APK[1] = 'K';
        APK[2] = 3;
        APK[3] = 4;
    }
    private HostAPIImpl host;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        host = runtime.start(app);
        // Port 0 lets the system pick a free loopback port; url() reads it back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // HttpServer sends a request to the context with the longest matching prefix, so /files/
        // paths come here rather than to "/".
        server.createContext("/files/", exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(APK);
            }
        });
        // Answers with method, X-Ad header and body joined by spaces: a POST with X-Ad h1 and body
        // hi gives "POST h1 hi". A missing header prints as null.
        server.createContext("/", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            byte[] out = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Ad") + " "
                + new String(in, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        host.release();
        server.stop(0);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Up to 500 rounds of idling and 10 ms sleeps, about five seconds. It then asserts, so a
     * timeout fails the test.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    boolean hasEvent(String event) {
        return runtime.events.contains(event);
    }

    @Test
    public void runtimeUsesHostServices() throws Exception {
        // storage: set, then get into a buffer (an empty buffer asks for the length)
        assertEquals(0, host.storage(1, "slot", "abc".getBytes(StandardCharsets.UTF_8)));
        assertEquals(3, host.storage(0, "slot", new byte[0]));
        byte[] value = new byte[3];
        // A buffer of exactly the stored length receives the bytes, and the same count is
        // returned.
        assertEquals(3, host.storage(0, "slot", value));
        assertEquals("abc", new String(value, StandardCharsets.UTF_8));

        // private file: written to 4 bytes, read back, kept inside the private folder
        assertEquals(0, host.file(3, "cache/a.bin", 4));
        assertEquals(4, host.file(1, "cache/a.bin", 0));
        assertEquals(0, host.file(2, "cache/a.bin", 3));
        assertEquals(-1, host.file(2, "cache/a.bin", 4));
        // A path that climbs out with .. is refused with -2 before anything outside the private
        // folder is touched.
        assertEquals(-2, host.file(1, "../shared_prefs/x", 0));

        // HTTP to a loopback server, answered through the core
        assertEquals(7, host.httpRequest(1, url("/echo"), "{\"X-Ad\":\"h1\"}", "hi".getBytes(), 7));
        // The call returned its request id, 7, at once. The response arrives later as "http 7 200
        // 0", followed by the echoed method, header and body.
        await(() -> hasEvent("http 7 200 0 POST h1 hi"));

        // device info: the needed size first, then the JSON
        int size = host.env(1, "{}", new byte[0], 0);
        // The returned size is exact, so a buffer of that size receives the whole JSON.
        byte[] env = new byte[size];
        assertEquals(size, host.env(1, "{}", env, size));
        JSONObject info = new JSONObject(new String(env, StandardCharsets.UTF_8));
        assertEquals(35, info.getInt("sdk_int"));
        assertEquals(app.getPackageName(), info.getString("package"));
    }

    @Test
    public void surfaceAttachedToViewDeliversCallbacks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The parent needs an id, because surfaceAttach is given the view id, not the view.
        FrameLayout parent = new FrameLayout(activity);
        parent.setId(View.generateViewId());
        activity.setContentView(parent);

        // The binding is registered by surface id (5); the ad instance is 3.
        host.registerAdSurface(5, new WasmModule(3), null, null, activity);
        // Creating and then attaching adds one child view to the parent. After that, the runtime
        // is sent fallbackDisplaySpec for surface 5.
        assertEquals(0, host.surfaceCreate(5, "{}"));
        assertEquals(0, host.surfaceAttach(5, parent.getId(), "{}"));
        assertEquals(1, parent.getChildCount());
        await(() -> hasEvent("fallbackDisplaySpec 5"));

        // viewCreate returns a handle for the new view. It is added under handle 0, given text and
        // bound to callback id 42, which the click reports as "callback 42 -1 -1".
        int button = host.viewCreate(5, 1, "{\"id\":\"cta\"}");
        host.viewAddChild(5, 0, button);
        host.viewSetText(5, button, "Play");
        host.viewOnClick(5, button, 42);
        // The view work is posted to the main looper, so the looper is drained before the renderer
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The renderer finds the view by the id string given in the viewCreate JSON.
        ViewRenderer renderer = runtime.surfaces().rendererForSurface(5);
        TextView view = (TextView) renderer.getView(renderer.getViewByID("cta"));
        assertEquals("Play", view.getText().toString());
        assertTrue(view.performClick());
        assertTrue(hasEvent("callback 42 -1 -1"));

        List<String> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Instance 3 is the WasmModule registered for surface 5, so callbackNative for 3 reaches
        // this listener.
        runtime.setCallbackForInstance(3, (type, payload) -> got.add(type + " " + payload));
        host.callbackNative(3, -1, "onAdShow", "{}");
        await(() -> got.contains("onAdShow {}"));

        // Destroying the surface detaches its view once the looper runs, leaving the parent empty.
        assertEquals(0, host.surfaceDestroy(5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void downloadCheckedThenInstalled() throws Exception {
        // The hex MD5 of the payload, placed in the config's md5 field.
        String md5 = new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(APK)).toString(16);
        // The config has no fileName, so the file is saved under the URL's last segment, game.apk,
        // as the install event shows.
        String config = "{\"url\":\"" + url("/files/game.apk") + "\",\"md5\":\"" + md5 + "\",\"expectedSize\":"
            + APK.length + ",\"apkVerifyType\":1,\"downloadExecutionPlan\":{\"version\":1,\"completionToken\":9}}";
        // 11 is the callback id that every event of this job repeats. A positive handle means the
        // job was accepted.
        int handle = host.download(1, config, 11);
        assertTrue(handle > 0);
        // The job ends with a 100 event for callback 11. An install event then names the saved
        // file, and earlier a state-0 event reported progress between 1 and 99.
        await(() -> hasEvent("download 1 11 " + handle + " 100 0"));
        File apk = new File(app.getFilesDir(), "tapad/downloads/game.apk");
        assertTrue(hasEvent("install 5 9 0 -1 -1 " + apk.getAbsolutePath()));
        assertTrue(runtime.events.stream().anyMatch(e -> e.matches("download 0 11 " + handle + " [1-9]\\d? 0")));
        assertEquals(APK.length, host.file(1, "downloads/game.apk", 0));

        // a wrong md5 is an error (2), and the file is not kept
        int bad = host.download(1, config.replace(md5, "00" + md5.substring(2)).replace("}}", "},\"fileName\":\"b.apk\"}"), 12);
        // The added fileName gives the failed copy its own name, b.apk, so game.apk from the first
        // job is left alone.
        await(() -> hasEvent("download 2 12 " + bad + " 0 2"));
        assertEquals(-1, host.file(1, "downloads/b.apk", 0));

        // installing needs the user's leave first; then the installer gets the file through the provider
        assertEquals(-3, host.install(0, handle, apk.getAbsolutePath(), ""));
        // Install answers -3 until the package manager allows install requests; after that it
        // returns 1 and starts an activity.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(1, host.install(0, handle, apk.getAbsolutePath(), ""));
        Intent install = shadowOf(app).getNextStartedActivity();
        // The installer receives the file as a content URI through the app's FileProvider, not as
        // a file path.
        assertEquals("content://com.cocos.game.tapad.fileprovider/tapad_downloads/game.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void shortcutShakeAndVideo() throws Exception {
        // shortcut: the launcher confirms the pin; the runtime hears success (status 4, SUCCESS = 0)
        ComponentName game = new ComponentName(app, "com.cocos.game.Deeplink");
        // The shortcut's targetUrl must resolve to an activity of this app, so a view handler for
        // the tapgame scheme is registered first.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tapgame");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, filter);
        shadowOf(app.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(true);
        assertEquals(1, host.navigate(10, "{\"id\":\"s1\",\"shortLabel\":\"Game\",\"targetUrl\":\"tapgame://open\"}",
            "{\"sessionId\":4}"));
        // The pin result reaches the runtime only after the looper runs, as "interaction 4 4 0",
        // carrying sessionId 4 from the third argument.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasEvent("interaction 4 4 0"));

        // shake: two jolts within the window reach the interaction's callback
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The first call arms the shake with threshold 10 and count 2, reporting to callback id
        // 77. After idling, the call with 1 answers 1.
        host.shake(0, "{\"threshold\":10,\"count\":2}", 77);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.shake(1, null, 0));
        // Two readings of 25 with 9.8 between them: the jolts pass the threshold and the middle
        // reading does not. Together they make the count of two, reported as one shake.
        for (float a : new float[]{25f, 9.8f, 25f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(1).setValues(new float[]{0f, 0f, a}).build());
        }
        assertTrue(hasEvent("callback 77 {\"shakes\":1}"));

        // video: prepared from a local file on a surface
        File clip = new File(app.getFilesDir(), "clip.mp4");
        // Robolectric's media player only prepares sources it has info for; this registers the
        // path as 5000 ms long, so the file need not exist.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Surface 6 is registered through the overload without an activity.
        host.registerAdSurface(6, new WasmModule(2), null, null);
        assertEquals(0, host.surfaceCreate(6, "{}"));
        int video = host.videoCreate(6, clip.getAbsolutePath(), 0);
        // Event 3 is bound to callback id 31. After idling, the runtime gets the video's handle in
        // that callback's JSON.
        host.videoOnEvent(6, video, 3, 31);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasEvent("callback 31 {\"handle\":" + video + "}"));
        // Query 0 gives 5, matching the registered 5000 ms in seconds.
        assertEquals(5f, host.videoQuery(6, video, 0), 0.001f);
    }
}
