/*
 * Checks that the resource ids held as constants in LayoutIds and ViewIds resolve to the expected
 * entry names. It also checks one dimen and one style from the profile modules' R classes.
 * Finally, it inflates the privacy dialog and the first activity's layout and confirms that every
 * view looked up by those ids exists.
 */
package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinnedIdsTest {

    @Test
    public void hardCodedIdsResolveInTheResourceApk() {
        Context context = RuntimeEnvironment.getApplication();
        // getResourceEntryName throws for an id that is not in the resources, so a stale constant
        // fails here.
        assertEquals("dialog_privacy", context.getResources().getResourceEntryName(LayoutIds.dialog_privacy));
        assertEquals("tap_web_progress_height", context.getResources().getResourceEntryName(
                com.taptap.sdk.profile.R.dimen.tap_web_progress_height));
        assertEquals("TapSDKTheme.FullScreenTheme", context.getResources().getResourceEntryName(
                com.taptap.sdk.profile.androidx.R.style.TapSDKTheme_FullScreenTheme));

        View dialog = LayoutInflater.from(context).inflate(LayoutIds.dialog_privacy, null);
        for (int id : new int[]{ViewIds.ll_content_layout, ViewIds.tv_title, ViewIds.tv_content, ViewIds.tv_content_last,
                ViewIds.web_yhxy, ViewIds.web_yszc, ViewIds.btn_enter, ViewIds.btn_exit}) {
            // The entry name is the failure message, so a failure names the missing view.
            assertNotNull(context.getResources().getResourceEntryName(id), dialog.findViewById(id));
        }
        assertNotNull(LayoutInflater.from(context).inflate(LayoutIds.activity_first, null).findViewById(ViewIds.root_layout));
    }
}
