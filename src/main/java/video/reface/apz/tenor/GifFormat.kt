/*
 * Holds eleven renditions of one GIF, each a MediaObject, and moves them through an Android
 * Parcel. Nothing marks where one rendition ends, so writeToParcel and the CREATOR must use the
 * same field order.
 */
package video.reface.apz.tenor

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class GifFormat(
    val gif: MediaObject,
    val mediumgif: MediaObject,
    val tinygif: MediaObject,
    val nanogif: MediaObject,
    val mp4: MediaObject,
    val loopedmp4: MediaObject,
    val tinymp4: MediaObject,
    val nanomp4: MediaObject,
    val webm: MediaObject,
    val tinywebm: MediaObject,
    val nanowebm: MediaObject,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Passes flags 0 to each MediaObject and writes no count or tag. The reader therefore finds
     * each rendition only by its position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        gif.writeToParcel(parcel, 0)
        mediumgif.writeToParcel(parcel, 0)
        tinygif.writeToParcel(parcel, 0)
        nanogif.writeToParcel(parcel, 0)
        mp4.writeToParcel(parcel, 0)
        loopedmp4.writeToParcel(parcel, 0)
        tinymp4.writeToParcel(parcel, 0)
        nanomp4.writeToParcel(parcel, 0)
        webm.writeToParcel(parcel, 0)
        tinywebm.writeToParcel(parcel, 0)
        nanowebm.writeToParcel(parcel, 0)
    }

    companion object CREATOR : Parcelable.Creator<GifFormat> {
        override fun createFromParcel(parcel: Parcel): GifFormat {
            // Kotlin evaluates arguments left to right, so the first read fills gif and the
            // eleventh fills nanowebm, matching the write order. Adding or reordering a field
            // means changing both methods the same way.
            return GifFormat(
                MediaObject.CREATOR.createFromParcel(parcel),
                MediaObject.CREATOR.createFromParcel(parcel),
                MediaObject.CREATOR.createFromParcel(parcel),
                MediaObject.CREATOR.createFromParcel(parcel),
                MediaObject.CREATOR.createFromParcel(parcel),
                MediaObject.CREATOR.createFromParcel(parcel),
                MediaObject.CREATOR.createFromParcel(parcel),
                MediaObject.CREATOR.createFromParcel(parcel),
                MediaObject.CREATOR.createFromParcel(parcel),
                MediaObject.CREATOR.createFromParcel(parcel),
                MediaObject.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<GifFormat?> {
            return arrayOfNulls(size)
        }
    }
}
