package com.taptap.sdk.components.androidx.adapter.core

import androidx.lifecycle.DefaultLifecycleObserver

/**
 * An adapter that [into] registers on the lifecycle of a LifecycleOwner context.
 */
interface LifecycleAdapter : DefaultLifecycleObserver
