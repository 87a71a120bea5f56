/*
 * Converts a gif's persons list to JSON text for its Room column and back.
 */
package video.reface.apz.data

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import video.reface.apz.reface.Person

class PersonsTypeConverter {
    private val gson = Gson()
    /**
     * The TypeToken keeps the List<Person> element type, which a plain List class would lose, so
     * Gson builds Person objects.
     */
    private val listType = object : TypeToken<List<Person>>() {}.type

    @TypeConverter
    fun stringToList(data: String?): List<Person> {
        // A null or empty column value reads as an empty list.
        if (data == null || data == "") {
            return emptyList();
        }
        return gson.fromJson(data, listType)
    }

    @TypeConverter
    fun listToString(obj: List<Person>?): String {
        return gson.toJson(obj)
    }
}
