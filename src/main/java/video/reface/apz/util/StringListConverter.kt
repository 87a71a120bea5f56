/*
 * Room converters that store a string list as one JSON array text column and read it back.
 */
package video.reface.apz.util

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class StringListConverter {

    private val gson = Gson()
    /**
     * The TypeToken keeps the List<String> element type that Gson needs for decoding.
     */
    private val type = object : TypeToken<List<String>>() {}.type

    @TypeConverter
    fun jsonToList(value: String): List<String> = gson.fromJson(value, type)

    @TypeConverter
    fun listToJson(value: List<String>): String = gson.toJson(value)
}
