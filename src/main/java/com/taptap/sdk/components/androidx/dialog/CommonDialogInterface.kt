package com.taptap.sdk.components.androidx.dialog

interface CommonDialogInterface {
    fun show()

    fun hide()
}
