/*
 * Inflates the profile dialog's layout and keeps its root and its RecyclerView, resolved once by
 * id.
 */
package com.taptap.sdk.profile.androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.taptap.sdk.profile.androidx.R;

/** View binding of layout dialog_fragment_user_profile (written by hand: the build has no binding generator). */
public final class DialogFragmentUserProfileBinding {
    private final View rootView;
    public final RecyclerView rcv;

    private DialogFragmentUserProfileBinding(View rootView) {
        this.rootView = rootView;
        this.rcv = rootView.findViewById(R.id.rcv);
    }

    public View getRoot() {
        return rootView;
    }

    public static DialogFragmentUserProfileBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent is never forwarded, so inflate only uses parent for layout params. The
        // root is then added by hand when asked, and parent must be non-null in that case or
        // addView throws.
        View root = inflater.inflate(R.layout.dialog_fragment_user_profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new DialogFragmentUserProfileBinding(root);
    }
}
