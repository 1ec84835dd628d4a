/*
 * Loads each hosted adapter type through its loader and drives the returned session: interstitial,
 * banner, express feed and native feed. setUp resets TTAdSdk.StandIn, sets a price of 150 and
 * initialises TapCSJManagerHolder, and any init failure fails the test. Every session reports
 * through one shared sink that records each event as a string. Each test compares that list with
 * the expected order after showing, clicking, long-clicking and destroying.
 */
package com.tapsdk.tapad.lib_csjadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedRenderOptions;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterHostedInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The mediation's part for each hosted adapter: load, session, show or bind, events, destroy. */
@RunWith(RobolectricTestRunner.class)
public class TapCSJAdaptersTest {
    /**
     * Events in arrival order; render events carry the width and height as the sink received them.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The view from the latest onRenderSuccess. The express feed test places it in a layout
     * itself.
     */
    private View rendered;
    private final AdapterAdEventSink sink = new AdapterAdEventSink() {
        @Override public void onShow(View view) { events.add("show"); }
        @Override public void onClick(View view) { events.add("click"); }
        @Override public void onClose() { events.add("close"); }
        @Override public void onVideoComplete(long durationMs) { events.add("complete"); }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            rendered = view;
            events.add("render " + width + "x" + height);
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        TTAdSdk.StandIn.reset();
        TTAdSdk.StandIn.price = 150;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new TapCSJManagerHolder().initialize(activity, new AdapterInitConfig("5000000", "game"), new AdapterInitCallback() {
            @Override public void onSuccess() {}
            @Override public void onFailure(int code, String message) { throw new AssertionError(message); }
        });
    }

    /**
     * Runs a loader with a callback that collects sessions. The list is checked right after load
     * returns, so the loaders here must answer before returning, and with exactly one session.
     */
    private static <S> S loadOne(Consumer<AdapterLoadCallback<S>> load) {
        List<S> loaded = new ArrayList<>();
        load.accept(new AdapterLoadCallback<S>() {
            @Override public void onSuccess(List<S> sessions) { loaded.addAll(sessions); }
            // Any load failure fails the test, showing its code and message.
            @Override public void onFailure(int code, String message) { throw new AssertionError(code + " " + message); }
        });
        assertEquals(1, loaded.size());
        return loaded.get(0);
    }

    @Test
    public void interstitialShowsAndCloses() {
        AdapterInterstitialSession session = loadOne(cb -> new TapCSJInterstitialAdLoader().load(activity,
                new AdapterInterstitialLoadRequest(new AdapterLoadRequest("901", false, 1, 0, 0), false), cb));
        session.setEventSink(sink);
        assertEquals(150, session.getPrice());
        assertTrue(session.isValid());
        ((AdapterHostedInterstitialSession) session).show(activity);
        // A hosted interstitial shows itself and runs through show, complete and close with no
        // further input; destroy then makes it invalid.
        assertEquals(List.of("show", "complete", "close"), events);
        session.destroy();
        assertFalse(session.isValid());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerSitsAtTheBottomAtItsSizeAndClosesOnDislike() {
        // At xhdpi, density 2, the 640 by 100 request is reported to the sink as 320 by 50, while
        // the layout params below stay in pixels.
        AdapterBannerSession session = loadOne(cb -> new TapCSJBannerLoader().load(activity,
                new AdapterLoadRequest("902", false, 1, 640, 100), cb));
        session.setEventSink(sink);
        // The 8 becomes the bottom margin of a banner placed bottom and centred.
        assertTrue(session.show(activity, 1, 8));
        View banner = session.getView();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(640, lp.width);
        assertEquals(100, lp.height);
        assertEquals(8, lp.bottomMargin);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, lp.gravity);
        banner.performClick();
        // The long click closes the banner; destroy then detaches its view from the parent.
        banner.performLongClick();
        assertEquals(List.of("render 320.0x50.0", "show", "click", "close"), events);
        session.destroy();
        assertNull(banner.getParent());
    }

    @Test
    public void expressFeedRendersAtScreenWidthAndLeavesOnDislike() {
        AdapterExpressFeedSession session = loadOne(cb -> new TapCSJExpressFeedAdLoader().load(activity,
                new AdapterLoadRequest("903", false, 1, 0, 0), cb));
        session.setEventSink(sink);
        // With default options the feed renders at the screen width, 320 at Robolectric's default
        // qualifiers, and a height of 0.
        session.render(new AdapterExpressFeedRenderOptions());
        FrameLayout slot = new FrameLayout(activity);
        activity.setContentView(slot);
        // The test places the rendered view itself; the long click later removes it, leaving the
        // slot empty.
        slot.addView(rendered);
        rendered.performClick();
        rendered.performLongClick();
        assertEquals(List.of("render 320.0x0.0", "show", "click", "close"), events);
        assertEquals(0, slot.getChildCount());
        session.destroy();
        assertFalse(session.isValid());
    }

    @Test
    public void nativeFeedBindsLogoAndClicks() {
        AdapterNativeFeedSession session = loadOne(cb -> new TapCSJNativeFeedAdLoader().load(activity,
                new AdapterLoadRequest("904", false, 1, 0, 0), cb));
        assertEquals("", session.getIconUrl()); // the ad has no icon
        session.setEventSink(sink);
        FrameLayout container = new FrameLayout(activity);
        Button install = new Button(activity);
        container.addView(install);
        activity.setContentView(container);
        // Binding adds two views beside the install button, making three children in the
        // container.
        session.bind(activity, new AdapterNativeFeedBinding(container, List.of(install), List.of(), false));
        install.performClick();
        assertEquals(List.of("show", "click"), events);
        assertEquals(3, container.getChildCount());
        session.destroy();
        // After destroy, the button's clicks no longer reach the sink, so the event count stays at
        // two.
        install.performClick();
        assertEquals(2, events.size());
        assertFalse(session.isValid());
    }
}
