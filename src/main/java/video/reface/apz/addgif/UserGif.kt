package video.reface.apz.addgif

import android.os.Parcel
import android.os.Parcelable
import video.reface.apz.reface.Author
import video.reface.apz.reface.Person

/**
 * A GIF the user brought in (an uploaded GIF from the device, or a Tenor GIF), as the server knows
 * it. video_path is the source to preview: the device GIF's content Uri, or the Tenor MP4 url when
 * isMp4.
 */
data class UserGif(
    val video_id: String,
    val video_path: String,
    val width: Int,
    val height: Int,
    val persons: List<Person>,
    val isMp4: Boolean,
    val author: Author?
) : Parcelable {
    /**
     * Reads must follow the write order in writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.createTypedArrayList(Person.CREATOR)!!,
        parcel.readInt() != 0,
        parcel.readParcelable(Author::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(video_id)
        parcel.writeString(video_path)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeTypedList(persons)
        parcel.writeInt(if (isMp4) 1 else 0)
        parcel.writeParcelable(author, flags)
    }

    override fun describeContents(): Int = 0

    /**
     * Android finds the creator through a static field named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<UserGif> {
        override fun createFromParcel(parcel: Parcel): UserGif = UserGif(parcel)
        override fun newArray(size: Int): Array<UserGif?> = arrayOfNulls(size)
    }
}
