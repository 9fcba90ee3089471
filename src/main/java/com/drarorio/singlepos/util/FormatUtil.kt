/*
 * Stateless number and date formatting helpers. The string-based formatDate parses with one
 * pattern and reformats through the Date overload. The day-boundary helpers give millisecond
 * bounds in local time.
 */
package com.drarorio.singlepos.util

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class FormatUtil {

    companion object {
        fun formatToTwoDecimal(value: Double): String {
            // Uses the default locale, so on some devices 3.14159 gives 3,14 instead of 3.14.
            return String.format("%.2f", value)
        }

        fun formatToDecimal(value: Double, decimalPoint: Int): String {
            // A decimalPoint of 3 builds "%.3f", so 1.23456 becomes 1.235.
            val decimal = "%.${decimalPoint}f"
            return String.format(decimal, value)
        }

        fun decimalFormat(value: Double): String {
            // Gives up to two decimals with trailing zeros dropped, so 2.50 gives 2.5 and 3.0
            // gives 3.
            val df = DecimalFormat("#.##")
            return df.format(value)
        }

        fun formatDate(
            date: String,
            sourceDateFormat: String,
            expectedDateFormat: String
        ): String {
            var formattedDate = date
            try {
                // The source pattern uses the default locale, while the output goes through the
                // Locale.US overload.
                val sourceSdf = SimpleDateFormat(sourceDateFormat)
                val convertedDate = sourceSdf.parse(date)
                formattedDate = formatDate(convertedDate!!, expectedDateFormat)
            } catch (e: Exception) {
                // unparsable input is returned unchanged
            }

            return formattedDate
        }

        fun formatDate(date: Date, dateFormat: String): String {
            var formattedDate: String
            try {
                val sourceSdf = SimpleDateFormat(dateFormat, Locale.US)
                formattedDate = sourceSdf.format(date)
            } catch (e: Exception) {
                // An invalid pattern makes SimpleDateFormat throw, and Date.toString is used
                // instead.
                formattedDate = date.toString()
            }

            return formattedDate
        }

        fun formatDate(milliSeconds: Long, dateFormat: String):String {
            val formatter = SimpleDateFormat(dateFormat)
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = milliSeconds
            return formatter.format(calendar.time)
        }

        fun getStartOfDay(date: Date?): Long {
            val calendar = Calendar.getInstance()
            calendar.time = date

            // Keeps the date and zeroes the clock in the default time zone, so 14:35:10.250 on a
            // day becomes 00:00:00.000 of that same day.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0)
            calendar.set(Calendar.MILLISECOND, 0)

            return calendar.time.time
        }

        fun getEndOfDay(date: Date?): Long {
            // The start of the next calendar day, so a 23- or 25-hour day at a clock change ends
            // at its own midnight.
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = getStartOfDay(date)
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            return calendar.timeInMillis
        }
    }
}
