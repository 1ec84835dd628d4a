package com.taptap.sdk.profile.internal.ui;

/**
 * Where a profile card is shown: hands out the host's fragment manager (an androidx
 * FragmentManager for FragmentActivityTarget). Java, so Kotlin may both override getManager() and
 * read it as the property {@code manager}.
 */
public interface ActivityTarget {
    Object getManager();
}
