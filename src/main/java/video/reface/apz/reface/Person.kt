/*
 * Carries a person's id and preview URL between Android components by writing both strings to a
 * Parcel and reading them back.
 */
package video.reface.apz.reface

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Person(val person_id: String, val preview_url: String): Parcelable {
    /**
     * Reads in the order writeToParcel writes; a null string read here throws NullPointerException
     * because of the non-null assertions.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(person_id)
        parcel.writeString(preview_url)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Person> {
        override fun createFromParcel(parcel: Parcel): Person = Person(parcel)
        override fun newArray(size: Int): Array<Person?> = arrayOfNulls(size)
    }
}
