/*
 * Inflates the user-profile activity layout and resolves its fragment container and both close
 * buttons once, so callers read them as fields; the layout's root must be a FrameLayout or the
 * cast in inflate throws.
 */
package com.taptap.sdk.profile.androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.taptap.sdk.profile.androidx.R;

/** View binding of layout activity_user_profile (written by hand: the build has no binding generator). */
public final class ActivityUserProfileBinding {
    private final FrameLayout rootView;
    public final FrameLayout profileFragmentContainer;
    public final ImageView profileLandscapeClose;
    public final ImageView profilePortraitClose;

    private ActivityUserProfileBinding(FrameLayout rootView) {
        this.rootView = rootView;
        // findViewById gives null for an id the layout lacks, so a missing view shows up later as
        // a null field, not here.
        this.profileFragmentContainer = rootView.findViewById(R.id.profile_fragment_container);
        this.profileLandscapeClose = rootView.findViewById(R.id.profile_landscape_close);
        this.profilePortraitClose = rootView.findViewById(R.id.profile_portrait_close);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityUserProfileBinding inflate(LayoutInflater inflater) {
        // No parent is passed, so the caller must attach getRoot() itself.
        View root = inflater.inflate(R.layout.activity_user_profile, null, false);
        return new ActivityUserProfileBinding((FrameLayout) root);
    }
}
