package com.taptap.sdk.leaderboard.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateFormatUtils {
    /**
     * Formats a Date object into a string according to the specified pattern and timezone.
     *
     * @param pattern The pattern describing the date and time format
     * @param locale The locale used for date formatting
     * @param timeZone The timezone to use for formatting. Defaults to GMT+8
     * @return The formatted date string
     */
    fun Date.format(
        pattern: String = "yyMMdd",
        locale: Locale = Locale.getDefault(),
        timeZone: TimeZone = TimeZone.getTimeZone("GMT+8")
    ): String {
        // SimpleDateFormat is not thread-safe, so each call builds its own. The zone decides the
        // day: with the default pattern, 20:00 UTC already prints the next day in GMT+8.
        val simpleDateFormat = SimpleDateFormat(pattern, locale)
        simpleDateFormat.timeZone = timeZone
        return simpleDateFormat.format(this)
    }
}
