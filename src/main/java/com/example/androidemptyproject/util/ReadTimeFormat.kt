/*
 * Formats the time an article was last read, e.g. "3月5日 14:08", in local time.
 */
package com.example.androidemptyproject.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ReadTimeFormat {
    fun formatReadAt(millis: Long): String =
        SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(Date(millis))
}
