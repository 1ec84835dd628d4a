package com.taptap.sdk.core

/** Marks a module's own options. */
interface TapTapSdkBaseOptions
