/*
 * Represents one GIF result, with a creation value, audio and caption flags, an id, a title, two
 * url strings, tags and a list of GifFormat renditions, and makes it Parcelable. writeToParcel and
 * createFromParcel must go through the fields in the same order. Booleans travel as ints, media as
 * a count followed by each GifFormat's eleven renditions, and tags as a string list.
 */
package video.reface.apz.tenor

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class TenorGif(
    val created: Float,
    val hasaudio: Boolean,
    val id: String,
    val media: List<GifFormat>,
    val tags: List<String>,
    val title: String,
    val itemurl: String,
    val hascaption: Boolean,
    val url: String,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(created)
        // Booleans are stored as 1 or 0, and the reader treats any non-zero int as true.
        parcel.writeInt(if (hasaudio) 1 else 0)
        parcel.writeString(id)
        // The count tells createFromParcel how many GifFormat blocks follow, because no block
        // writes its own length.
        parcel.writeInt(media.size)
        media.forEach {
            it.writeToParcel(parcel, 0)
        }
        // Pairs with createStringArrayList on the read side.
        parcel.writeStringList(tags)
        parcel.writeString(title)
        parcel.writeString(itemurl)
        parcel.writeInt(if (hascaption) 1 else 0)
        parcel.writeString(url)
    }

    companion object CREATOR : Parcelable.Creator<TenorGif> {
        override fun createFromParcel(parcel: Parcel): TenorGif {
            val created = parcel.readFloat()
            val hasaudio = parcel.readInt() != 0
            val id = parcel.readString()
            var mediaCount = parcel.readInt()
            val media = ArrayList<GifFormat>(mediaCount)
            // Reads mediaCount GifFormats in a row, so a count of 0 gives an empty media list.
            while (mediaCount != 0) {
                media.add(GifFormat.CREATOR.createFromParcel(parcel))
                mediaCount--
            }
            val tags = parcel.createStringArrayList()
            val title: String? = parcel.readString()
            val itemurl: String? = parcel.readString()
            val hascaption: Boolean = parcel.readInt() != 0
            // url is cast as it is read, while id, tags, title and itemurl are cast in the
            // constructor call below; a null in any of them throws.
            val url: String = parcel.readString() as String
            return TenorGif(
                created,
                hasaudio,
                id as String,
                media,
                tags as List<String>,
                title as String,
                itemurl as String,
                hascaption,
                url
            )
        }

        override fun newArray(size: Int): Array<TenorGif?> {
            return arrayOfNulls(size)
        }
    }
}
