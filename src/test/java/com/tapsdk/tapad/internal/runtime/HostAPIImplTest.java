package com.tapsdk.tapad.internal.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
    private HostAPIImpl host;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        host = runtime.start(app);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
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
        assertEquals(3, host.storage(0, "slot", value));
        assertEquals("abc", new String(value, StandardCharsets.UTF_8));

        // private file: written to 4 bytes, read back, kept inside the private folder
        assertEquals(0, host.file(3, "cache/a.bin", 4));
        assertEquals(4, host.file(1, "cache/a.bin", 0));
        assertEquals(0, host.file(2, "cache/a.bin", 3));
        assertEquals(-1, host.file(2, "cache/a.bin", 4));
        assertEquals(-2, host.file(1, "../shared_prefs/x", 0));

        // HTTP to a loopback server, answered through the core
        assertEquals(7, host.httpRequest(1, url("/echo"), "{\"X-Ad\":\"h1\"}", "hi".getBytes(), 7));
        await(() -> hasEvent("http 7 200 0 POST h1 hi"));

        // device info: the needed size first, then the JSON
        int size = host.env(1, "{}", new byte[0], 0);
        byte[] env = new byte[size];
        assertEquals(size, host.env(1, "{}", env, size));
        JSONObject info = new JSONObject(new String(env, StandardCharsets.UTF_8));
        assertEquals(35, info.getInt("sdk_int"));
        assertEquals(app.getPackageName(), info.getString("package"));
    }

    @Test
    public void surfaceAttachedToViewDeliversCallbacks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        parent.setId(View.generateViewId());
        activity.setContentView(parent);

        // The binding is registered by surface id (5); the ad instance is 3.
        host.registerAdSurface(5, new WasmModule(3), null, null, activity);
        assertEquals(0, host.surfaceCreate(5, "{}"));
        assertEquals(0, host.surfaceAttach(5, parent.getId(), "{}"));
        assertEquals(1, parent.getChildCount());
        await(() -> hasEvent("fallbackDisplaySpec 5"));

        int button = host.viewCreate(5, 1, "{\"id\":\"cta\"}");
        host.viewAddChild(5, 0, button);
        host.viewSetText(5, button, "Play");
        host.viewOnClick(5, button, 42);
        shadowOf(Looper.getMainLooper()).idle();
        ViewRenderer renderer = runtime.surfaces().rendererForSurface(5);
        TextView view = (TextView) renderer.getView(renderer.getViewByID("cta"));
        assertEquals("Play", view.getText().toString());
        assertTrue(view.performClick());
        assertTrue(hasEvent("callback 42 -1 -1"));

        List<String> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        runtime.setCallbackForInstance(3, (type, payload) -> got.add(type + " " + payload));
        host.callbackNative(3, -1, "onAdShow", "{}");
        await(() -> got.contains("onAdShow {}"));

        assertEquals(0, host.surfaceDestroy(5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, parent.getChildCount());
    }
}
