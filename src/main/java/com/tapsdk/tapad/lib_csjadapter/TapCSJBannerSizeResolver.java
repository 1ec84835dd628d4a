package com.tapsdk.tapad.lib_csjadapter;

import android.view.ViewGroup;

/**
 * Turns the banner size the mediation accepts (px) into the dp size CSJ is asked for and the px
 * size the banner view is laid out with.
 */
final class TapCSJBannerSizeResolver {

    static final class Size {
        final float widthDp;
        final float heightDp;
        final int widthPx;
        final int heightPx;

        Size(float widthDp, float heightDp, int widthPx, int heightPx) {
            this.widthDp = widthDp;
            this.heightDp = heightDp;
            this.widthPx = widthPx;
            this.heightPx = heightPx;
        }
    }

    private TapCSJBannerSizeResolver() {
    }

    /**
     * No width (0 or less) takes the screen width. No height asks CSJ for height 0, leaving it to
     * the ad, and lays the view out with WRAP_CONTENT.
     */
    static Size resolve(int acceptedWidthPx, int acceptedHeightPx, float density, int screenWidthPx) {
        int widthPx = acceptedWidthPx > 0 ? acceptedWidthPx : screenWidthPx;
        if (acceptedHeightPx > 0) {
            return new Size(widthPx / density, acceptedHeightPx / density, widthPx, acceptedHeightPx);
        }
        return new Size(widthPx / density, 0f, widthPx, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
