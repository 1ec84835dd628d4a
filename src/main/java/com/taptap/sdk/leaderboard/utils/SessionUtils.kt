package com.taptap.sdk.leaderboard.utils

import com.taptap.sdk.leaderboard.utils.DateFormatUtils.format
import java.util.Date
import java.util.TimeZone

object SessionUtils {

    /**
     * Generates a session ID based on current date and random string.
     * The session ID consists of:
     * - Date in yyMMdd format (6 characters)
     * - Random alphanumeric string (12 characters)
     *
     * @return A 18-character session ID
     */
    fun generateSessionId(): String {
        val now = Date()
        // This gives 6 date characters plus 12 random ones, 18 in all. The date is taken in GMT+8
        // whatever the device zone, so the prefix does not vary by device.
        return now.format("yyMMdd", timeZone = TimeZone.getTimeZone("GMT+8")) +
                RandomUtils.generateRandomStr()
    }
}
