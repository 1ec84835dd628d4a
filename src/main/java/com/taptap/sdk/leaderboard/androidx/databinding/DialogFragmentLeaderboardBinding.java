/*
 * Holds the views of the leaderboard dialog layout: a close ImageView and a FrameLayout container,
 * found by id under a FrameLayout root. inflate creates the layout and passes it to bind.
 */
package com.taptap.sdk.leaderboard.androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taptap.sdk.leaderboard.androidx.R;

/** View binding of layout dialog_fragment_leaderboard. */
public final class DialogFragmentLeaderboardBinding {
    private final FrameLayout rootView;
    public final ImageView leaderboardWebClose;
    public final FrameLayout webViewContainer;

    private DialogFragmentLeaderboardBinding(FrameLayout rootView, ImageView leaderboardWebClose,
            FrameLayout webViewContainer) {
        this.rootView = rootView;
        this.leaderboardWebClose = leaderboardWebClose;
        this.webViewContainer = webViewContainer;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static DialogFragmentLeaderboardBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // parent supplies layout params even when not attached. It is added to only when
        // attachToParent is true, and then it must not be null.
        View root = inflater.inflate(R.layout.dialog_fragment_leaderboard, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static DialogFragmentLeaderboardBinding bind(View root) {
        // The cast throws if the root is not a FrameLayout; an absent id leaves its field null.
        return new DialogFragmentLeaderboardBinding((FrameLayout) root,
                root.findViewById(R.id.leaderboardWebClose), root.findViewById(R.id.webViewContainer));
    }
}
