/*
 * Room type converters that store a Date as its epoch milliseconds and rebuild it from them; null
 * stays null in both directions.
 */
package com.drarorio.singlepos.database.converter

import androidx.room.TypeConverter
import java.util.Date

class DateConverter {

    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        return value?.let { Date(it) }
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }
}
