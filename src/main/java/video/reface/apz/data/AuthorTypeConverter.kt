/*
 * Converts a gif's Author to JSON text for its Room column and back.
 */
package video.reface.apz.data

import androidx.room.TypeConverter
import com.google.gson.Gson
import video.reface.apz.reface.Author

class AuthorTypeConverter {
    private val gson = Gson()

    @TypeConverter
    fun stringToObj(json: String?): Author? {
        // A null or empty column value becomes a null author, which matches the nullable author
        // column added in the 7→8 migration.
        if (json == null || json == "") {
            return null;
        }
        return gson.fromJson(json, Author::class.java)
    }

    @TypeConverter
    fun objToString(obj: Author?): String {
        return gson.toJson(obj)
    }
}
