// Stand-in for the ad mediation's adapter contract (outside ad runtime): only what the adapters use.
package com.tapsdk.tapad.group.adapter;

import android.app.Activity;
import android.view.View;

public interface AdapterBannerSession extends AdapterSession {
    View getView();

    /** verticalAlignment 0 is the top of the screen, any other value the bottom. */
    boolean show(Activity activity, int verticalAlignment, int verticalPadding);
}
