/*
 * Checks what showVideo reports to JS for each ad outcome, with TTAdSdk.StandIn flags set before
 * the show. Each test inits TaptapAdMgr on a fresh activity and asks for an ad. It then runs the
 * main looper for a given virtual time and compares the captured onVideoCb statements with the
 * expected code and price.
 */
package com.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** showVideo's job: TaptapAdMgr -> mediation -> CSJ reward adapter -> network, reported as onVideoCb. */
@RunWith(RobolectricTestRunner.class)
public class TaptapAdMgrTest {

    @Before
    public void setUp() {
        // StandIn's fields are static, so they are reset here; otherwise a flag set in one test
        // would carry into the next.
        TTAdSdk.StandIn.reset();
        JsLog.start();
    }

    /**
     * The expected price is printed as a double, so a price of 123 appears as 123.0.
     */
    private static String result(String code, String price) {
        return "window.SdkUtil && window.SdkUtil.onVideoCb(\"" + code + "\"," + price + ")";
    }

    private List<String> showAd(Duration wait) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaptapAdMgr.GetInstance().init(activity);
        TaptapAdMgr.GetInstance().showAd("uuid-1");
        // idleFor advances the looper's virtual clock, running tasks due within wait without real
        // waiting; Duration.ZERO runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        return JsLog.statements();
    }

    @Test
    public void rewardedReportsTwoWithThePriceOfTheAd() {
        TTAdSdk.StandIn.price = 123;
        assertEquals(List.of(result("2", "123.0")), showAd(Duration.ZERO));
    }

    @Test
    public void closedWithoutRewardReportsOne() {
        TTAdSdk.StandIn.rewardRefused = true;
        TTAdSdk.StandIn.price = 50;
        assertEquals(List.of(result("1", "50.0")), showAd(Duration.ZERO));
    }

    @Test
    public void loadFailureReportsThree() {
        TTAdSdk.StandIn.loadErrorCode = 20001;
        assertEquals(List.of(result("3", "0.0")), showAd(Duration.ZERO));
    }

    @Test
    public void showFailureReportsFourAfterTheShowTimeout() {
        TTAdSdk.StandIn.showFails = true;
        TTAdSdk.StandIn.price = 80;
        // Nothing is reported during the first nine virtual seconds. One more second reaches the
        // show timeout, and only then does code 4 arrive.
        assertEquals(List.of(), showAd(Duration.ofSeconds(9)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(result("4", "80.0")), JsLog.statements());
    }
}
