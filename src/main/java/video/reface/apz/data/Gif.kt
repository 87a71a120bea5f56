/*
 * Room entity for a gif row that can also be passed between Android components as a Parcelable.
 * writeToParcel and Creator.createFromParcel must handle the fields in the same order: the six
 * scalar fields, then a persons count followed by each Person, then a 0/1 flag followed by the
 * Author when the flag is 1. Changing one side without the other misaligns every later read.
 */
package video.reface.apz.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import video.reface.apz.reface.Author
import video.reface.apz.reface.Person

@Keep
@Entity(tableName = "Gif")
data class Gif(
    @PrimaryKey
    val id: Long,
    val video_id: String,
    val path: String,
    val webp_path: String,
    val width: Int,
    val height: Int,
    val persons: List<Person>,
    val author: Author?
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(this.id)
        dest.writeString(this.video_id)
        dest.writeString(this.path)
        dest.writeString(this.webp_path)
        dest.writeInt(this.width)
        dest.writeInt(this.height)

        // The count prefix tells the reader how many Person records follow; with two persons, 2 is
        // written, then both records.
        dest.writeInt(persons.size)
        persons.forEach { it.writeToParcel(dest, 0) }
        if (author != null) {
            dest.writeInt(1)
            author.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Gif> {
        override fun createFromParcel(parcel: Parcel): Gif {
            return Gif(
                id = parcel.readLong(),
                video_id = parcel.readString()!!,
                path = parcel.readString()!!,
                webp_path = parcel.readString()!!,
                width = parcel.readInt(),
                height = parcel.readInt(),
                persons = (0 until parcel.readInt()).map { Person.CREATOR.createFromParcel(parcel) },
                author = if (parcel.readInt() != 0) {
                    Author.CREATOR.createFromParcel(parcel)
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<Gif?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Gif> = Creator()
    }

}
