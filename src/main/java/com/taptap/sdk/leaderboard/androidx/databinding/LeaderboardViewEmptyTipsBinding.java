/*
 * Holds the views of the empty-state layout: an icon and two TextViews for title and description,
 * found by id under a LinearLayout root. inflate builds the layout and hands its root to bind.
 */
package com.taptap.sdk.leaderboard.androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taptap.sdk.leaderboard.androidx.R;

/** View binding of layout leaderboard_view_empty_tips. */
public final class LeaderboardViewEmptyTipsBinding {
    private final LinearLayout rootView;
    public final ImageView ivEmptyIcon;
    public final TextView tvEmptyTitle;
    public final TextView tvEmptyDescription;

    private LeaderboardViewEmptyTipsBinding(LinearLayout rootView, ImageView ivEmptyIcon,
            TextView tvEmptyTitle, TextView tvEmptyDescription) {
        this.rootView = rootView;
        this.ivEmptyIcon = ivEmptyIcon;
        this.tvEmptyTitle = tvEmptyTitle;
        this.tvEmptyDescription = tvEmptyDescription;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static LeaderboardViewEmptyTipsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The layout takes parent's layout params without being attached; attachToParent true then
        // adds it, which needs a non-null parent.
        View root = inflater.inflate(R.layout.leaderboard_view_empty_tips, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static LeaderboardViewEmptyTipsBinding bind(View root) {
        // A root that is not a LinearLayout makes the cast throw; any id missing from the layout
        // yields a null field.
        return new LeaderboardViewEmptyTipsBinding((LinearLayout) root, root.findViewById(R.id.ivEmptyIcon),
                root.findViewById(R.id.tvEmptyTitle), root.findViewById(R.id.tvEmptyDescription));
    }
}
