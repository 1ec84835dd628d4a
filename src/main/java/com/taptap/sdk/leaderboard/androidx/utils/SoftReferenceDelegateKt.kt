@file:JvmName("SoftReferenceDelegateKt")

package com.taptap.sdk.leaderboard.androidx.utils

import kotlin.properties.ReadWriteProperty

/**
 * Usage: var cache by softReference<Foo>(); the property type must be nullable.
 */
fun <T> softReference(value: T? = null): ReadWriteProperty<Any, T?> = SoftReferenceDelegate(value)
