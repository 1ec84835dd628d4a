/*
 * Holds the views of the filter dialog layout. inflate builds the layout and passes its root to
 * bind, which finds the two RecyclerViews by id and keeps them with the root.
 */
package com.taptap.sdk.leaderboard.androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.taptap.sdk.leaderboard.androidx.R;

/** View binding of layout dialog_fragment_filter. */
public final class DialogFragmentFilterBinding {
    private final LinearLayout rootView;
    public final RecyclerView rvLeftCategories;
    public final RecyclerView rvRightItems;

    private DialogFragmentFilterBinding(LinearLayout rootView, RecyclerView rvLeftCategories,
            RecyclerView rvRightItems) {
        this.rootView = rootView;
        this.rvLeftCategories = rvLeftCategories;
        this.rvRightItems = rvRightItems;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogFragmentFilterBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating unattached still uses parent for layout params; when attachToParent is true,
        // parent must be non-null for addView.
        View root = inflater.inflate(R.layout.dialog_fragment_filter, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static DialogFragmentFilterBinding bind(View root) {
        // The root must be a LinearLayout or the cast throws; an id missing from the layout leaves
        // its field null instead of failing.
        return new DialogFragmentFilterBinding((LinearLayout) root,
                root.findViewById(R.id.rvLeftCategories), root.findViewById(R.id.rvRightItems));
    }
}
