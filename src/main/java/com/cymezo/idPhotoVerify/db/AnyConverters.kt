/*
 * Converts a List<Int> to a JSON string and back with Gson so Room can store it.
 * IntegerListTypeToken supplies the generic element type.
 */
package com.cymezo.idPhotoVerify.db

import androidx.room.TypeConverter
import com.google.gson.Gson

class AnyConverters {
    @TypeConverter
    fun stringToObject(value: String): List<Int> {
        val listType = IntegerListTypeToken().type
        return Gson().fromJson<List<Int>>(value, listType)
    }

    @TypeConverter
    fun objectToString(list: List<Int>): String {
        return Gson().toJson(list)
    }
}
