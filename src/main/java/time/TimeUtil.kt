package time

import java.util.TimeZone

object TimeUtil {
    private const val DAY_MS = 24 * 60 * 60 * 1000L

    fun now(): Long = System.currentTimeMillis()

    /**
     * Calendar days (in the local time zone) from the day of time1 to the day of time2.
     */
    fun daysBetween(time1: Long, time2: Long): Long = day(time2) - day(time1)

    fun isToday(time: Long): Boolean = daysBetween(time, now()) == 0L

    private fun day(time: Long): Long = (time + TimeZone.getDefault().getOffset(time)) / DAY_MS
}
