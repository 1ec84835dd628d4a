/*
 * Property delegate that holds its value through a SoftReference, so the garbage collector may
 * clear it under memory pressure and later reads return null.
 */
package com.taptap.sdk.leaderboard.androidx.utils

import java.lang.ref.SoftReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SoftReferenceDelegate<T>(
    value: T? = null,
) : ReadWriteProperty<Any, T?> {
    /**
     * A null value stores no reference at all, so reads return null in that case too.
     */
    private var softRef: SoftReference<T>? = value?.let { SoftReference(it) }

    override fun getValue(
        thisRef: Any,
        property: KProperty<*>,
    ): T? = softRef?.get()

    override fun setValue(
        thisRef: Any,
        property: KProperty<*>,
        value: T?,
    ) {
        softRef = value?.let { SoftReference(it) }
    }
}

fun <T> softReference(value: T? = null): ReadWriteProperty<Any, T?> = SoftReferenceDelegate(value)
