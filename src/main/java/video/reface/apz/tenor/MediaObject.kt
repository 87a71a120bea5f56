/*
 * Carries one media rendition's preview and url strings, a list of integer dimensions, a duration
 * and a size, and flattens it into a Parcel. Fields are written and read in the same order, and
 * the dimension list goes first as a length, then the values.
 */
package video.reface.apz.tenor

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class MediaObject(
    val preview: String,
    val url: String,
    val dims: List<Int>,
    val duration: Float,
    val size: Int,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(preview)
        parcel.writeString(url)
        // The length comes first so createFromParcel knows how many ints belong to dims; for
        // example, dims [498, 280] is written as 2, 498, 280.
        parcel.writeInt(dims.size)
        dims.forEach {
            parcel.writeInt(it)
        }
        parcel.writeFloat(duration)
        parcel.writeInt(size)
    }

    companion object CREATOR : Parcelable.Creator<MediaObject> {
        override fun createFromParcel(parcel: Parcel): MediaObject {
            val preview = parcel.readString()
            val url = parcel.readString()
            var dimsSize = parcel.readInt()
            val dims = ArrayList<Int>(dimsSize)
            // Reads exactly dimsSize ints, so a count of 0 gives an empty list.
            while (dimsSize != 0) {
                dims.add(parcel.readInt())
                dimsSize--
            }
            val duration = parcel.readFloat()
            val size = parcel.readInt()
            // The casts turn the nullable results of readString into String, so a null preview or
            // url throws here.
            return MediaObject(
                preview as String,
                url as String,
                dims,
                duration,
                size
            )
        }

        override fun newArray(size: Int): Array<MediaObject?> {
            return arrayOfNulls(size)
        }
    }
}
