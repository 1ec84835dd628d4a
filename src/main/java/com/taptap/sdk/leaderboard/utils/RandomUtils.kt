package com.taptap.sdk.leaderboard.utils

import kotlin.math.floor

object RandomUtils {
    /**
     * Generates a random alphanumeric string of fixed length.
     *
     * @return A 12-character string containing random lowercase letters, uppercase letters, and numbers
     */
    fun generateRandomStr(): String {
        val length = 12
        val alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        val charList = alphabet.toCharArray()
        val stringBuilder = StringBuilder()
        val charCount = charList.size
        for (i in 0 until length) {
            // Math.random() is in [0, 1), so floor(x * 62) is always 0..61, a valid index into the
            // 62 characters.
            val index = floor(Math.random() * charCount).toInt()
            stringBuilder.append(charList[index])
        }
        return stringBuilder.toString()
    }
}
