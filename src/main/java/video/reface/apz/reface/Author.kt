/*
 * Carries a promo author's nullable username and profile picture URL between Android components by
 * writing both strings to a Parcel and reading them back.
 */
package video.reface.apz.reface

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Author(val username: String?, val profile_pic_url: String?): Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them, so swapping either line mixes
     * up the two values.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(username)
        parcel.writeString(profile_pic_url)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Author> {
        override fun createFromParcel(parcel: Parcel): Author = Author(parcel)
        override fun newArray(size: Int): Array<Author?> = arrayOfNulls(size)
    }
}
