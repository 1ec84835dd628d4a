/*
 * Hosts a CommonDialog inside a DialogFragment so its lifetime follows the FragmentManager.
 * Builder gathers a CommonDialog.Params through immutable copies and passes it, with its manager,
 * to the constructor. show and dismiss are guarded so that a destroyed or state-saved manager, or
 * a fragment that is not added, is skipped. Any exception from the base calls is printed and
 * swallowed. A fragment without a delegate closes itself in onCreate.
 */
package com.taptap.sdk.components.androidx.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class CommonDialogFragment(manager: FragmentManager?, params: CommonDialog.Params) : DialogFragment(), CommonDialogInterface {

    init {
        // The extras Bundle becomes the fragment arguments, so it is kept in the fragment's saved
        // state.
        arguments = params.extras
    }

    private val manager = manager
    private val params = params

    companion object {
        private const val TAG = "com_taptap_sdk_common_ui_dialog_common_dialog_fragment"
    }

    override fun show() {
        // Without a manager, as after the no-argument constructor, showing does nothing.
        if (manager != null) {
            this.show(manager, TAG)
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Committing after the state is saved, or to a destroyed manager, would throw, so the call
        // returns early instead.
        if (manager.isDestroyed || manager.isStateSaved) {
            return
        }

        try {
            super.show(manager, tag)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun dismiss() {
        // A fragment that is not attached has nothing to remove.
        if (!isAdded) {
            return
        }

        try {
            super.dismiss()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun hide() {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting showsDialog to false stops onCreateDialog from building a CommonDialog that
        // would fail its checkNotNull on the missing delegate. dismissAllowingStateLoss then
        // removes the fragment even when the state is already saved.
        if (params.delegate == null) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The non-null assertion throws if the fragment is not attached to a host.
        return CommonDialog.Builder(context!!)
            .setParams(params)
            .build()
    }

    override fun onDestroyView() {
        // Clearing the dismiss message detaches the dismiss listener, so a later dismissal of the
        // dialog does not call back into this fragment.
        dialog?.setDismissMessage(null)
        super.onDestroyView()
    }

    class Builder(val manager: FragmentManager?) {
        internal var params = CommonDialog.Params()
            private set

        fun setThemesResId(@StyleRes themesResId: Int): Builder {
            params = params.copy(themesResId = themesResId)
            return this
        }

        fun setWidth(width: Int): Builder {
            params = params.copy(width = width)
            return this
        }

        fun setHeight(height: Int): Builder {
            params = params.copy(height = height)
            return this
        }

        fun setGravity(gravity: Int): Builder {
            params = params.copy(gravity = gravity)
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            params = params.copy(cancelable = cancelable)
            return this
        }

        fun setCanceledOnTouchOutside(cancelableOutside: Boolean): Builder {
            params = params.copy(cancelableOutside = cancelableOutside)
            return this
        }

        fun setDelegate(delegate: AbstractDelegate): Builder {
            params = params.copy(delegate = delegate)
            return this
        }

        fun setAnim(@StyleRes anim: Int): Builder {
            params = params.copy(anim = anim)
            return this
        }

        fun setDimAmount(dimAmount: Float): Builder {
            params = params.copy(dimAmount = dimAmount)
            return this
        }

        fun putExtras(key: String, value: Any): Builder {
            // This goes through Params.put, which also writes into the Bundle shared with earlier
            // copies of params.
            params = params.put(key, value)
            return this
        }

        fun build(): CommonDialogFragment {
            return CommonDialogFragment(this)
        }
    }

    private constructor(builder: Builder) : this(builder.manager, builder.params)

    // The FragmentManager re-creates the fragment with this constructor after the activity is
    // re-created; the delegate is not restored with it, so onCreate closes the fragment.
    constructor() : this(null, CommonDialog.Params())
}
