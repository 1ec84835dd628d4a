package com.taptap.sdk.components.androidx.kdrawable.error

/**
 * Thrown on reading a value the drawable can only be given.
 */
class NoGetterError : Error("This property has no getter")
