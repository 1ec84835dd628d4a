package com.taptap.sdk.components.androidx.kdrawable.annotation

/**
 * Keeps an outer drawable block's members out of reach inside a nested block.
 */
@DslMarker
annotation class DrawableDslMarker
