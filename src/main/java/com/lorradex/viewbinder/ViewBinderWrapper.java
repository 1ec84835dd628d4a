package com.lorradex.viewbinder;

import w0.f_2;

/**
 * Hands a view binder to the invoker side.
 */
public class ViewBinderWrapper {
    public final f_2 viewBinder;

    public ViewBinderWrapper(f_2 viewBinder) {
        this.viewBinder = viewBinder;
    }
}
