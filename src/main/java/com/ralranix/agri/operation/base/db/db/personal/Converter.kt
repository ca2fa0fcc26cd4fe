package com.ralranix.agri.operation.base.db.db.personal

import androidx.room.TypeConverter
import com.ralranix.agri.operation.base.db.converter.StringListConverters

/**
 * The type converters of PrivateDB: the targets of a contract's range are stored as one JSON text.
 */
class Converter {

    @TypeConverter
    fun stringToStringList(data: String?): List<String> = StringListConverters.stringToStringList(data)

    @TypeConverter
    fun stringListToString(strings: List<String>?): String = StringListConverters.stringListToString(strings)
}
