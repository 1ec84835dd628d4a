/*
 * Builds random strings of letters and digits, with repeats allowed; a length of zero gives an
 * empty string.
 */
package com.taptap.sdk.compliance.extensions

private const val CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

/** [length] random letters and digits. */
internal fun getRandomString(length: Int): String = (1..length).map { CHARS.random() }.joinToString("")
